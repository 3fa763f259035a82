/*
 * Covers logging in: a known number reaching home with its greeting and stored member flags, a
 * wrong password, an unknown number passing through registration, and the checks that reject a bad
 * number, an empty password or no network.
 */
package com.teltefen.org;

import com.teltefen.org.ui.MainActivity;
import com.teltefen.org.ui.MobileNumberVerification;
import com.teltefen.org.ui.RegisterActivity;
import com.teltefen.org.util.UserDataPreferences;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    @Test
    public void registeredNumberOpensHomeWithGreetingAndMemberState() throws Exception {
        MainActivity main = login(RAVI, "ravi123");
        assertEquals("Hello Ravi Shah", text(main, R.id.txtNavDrawerUserName));
        // Ravi is stored as a member who has not yet been authenticated.
        assertTrue(UserDataPreferences.getIsMember(main));
        assertFalse(UserDataPreferences.getIsAuth(main));
    }

    @Test
    public void wrongPasswordIsTold() throws Exception {
        typeLogin(ASHA, "wrong");
        waitFor(() -> "Password is incorrect.".equals(dialogMessage()));
    }

    @Test
    public void unknownNumberRegistersAndThenLogsIn() throws Exception {
        MobileNumberVerification login = typeLogin("9999999999", "secret");
        waitFor(login::isFinishing);
        // A number the server doesn't know finishes the login screen and opens registration with
        // that number in the extra cell.
        RegisterActivity register = next(login, RegisterActivity.class);
        assertEquals("9999999999", register.getIntent().getStringExtra("cell"));
        register.findViewById(R.id.btnRegister).performClick();
        // Registration checks the name before the password, one dialog per click.
        assertEquals("Please enter your name", dialogMessage());
        type(register, R.id.etRegName, "Nita Joshi");
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("Please enter password", dialogMessage());
        type(register, R.id.etRegPassword, "secret");
        register.findViewById(R.id.btnRegister).performClick();
        waitFor(register::isFinishing);
        assertEquals("Hello Nita Joshi", text(next(register, MainActivity.class), R.id.txtNavDrawerUserName));
        // A fresh login with the new number shows the server kept the account.
        assertEquals("Hello Nita Joshi", text(login("9999999999", "secret"), R.id.txtNavDrawerUserName));
    }

    @Test
    public void badNumberEmptyPasswordAndNoNetworkShowTheirDialogs() {
        typeLogin("987654321", "asha123");
        // These dialogs are asserted without waiting, so each check happens before any request;
        // 987654321 has only nine digits.
        assertEquals("Invalid mobile number.\nNumber should be 10 digits only.", dialogMessage());
        typeLogin(ASHA, "");
        assertEquals("Please enter password", dialogMessage());
        setNetwork(NO_NETWORK);
        typeLogin(ASHA, "asha123");
        assertEquals("Please check your Internet Connection", dialogMessage());
    }
}
