package com.torrovan.jvvnl_fdrms_13;

import static org.junit.Assert.assertNotNull;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginPageJVVNLTest {
    @Test
    public void launcherStartsSignIn() {
        LoginPageJVVNL a = Robolectric.buildActivity(LoginPageJVVNL.class).setup().get();
        assertNotNull(a.findViewById(R.id.login));
    }
}
