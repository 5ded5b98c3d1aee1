/*
 * Checks sign-in and the screens around it: the launcher reaching login, each member type landing
 * on its own home screen, refused sign-ins, password reset and change, balance refresh, drawer
 * navigation, logout and the contact page. Members and passwords come from PASSWORDS in AppTest. A
 * reset or changed password is proven by signing in with it afterwards. drawer fires a navigation
 * item directly, so screens open without the drawer being shown.
 */
package com.lorsazo.sb.smu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.widget.EditText;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SignInTest extends AppTest {

    @Test
    public void launcherOpensLoginWithNumberAndPassword() {
        login screen = open();
        assertNotNull((EditText) screen.findViewById(R.id.mobile_no));
        assertNotNull((EditText) screen.findViewById(R.id.user_password));
    }

    @Test
    public void retailerSignsInToRetailerHome() {
        retailer_profile home = signIn(RETAILER, retailer_profile.class);
        // The retailer is greeted with Welcome on retailer_profile, while the distributor below
        // gets a different toast on md_profile.
        toast("Welcome");
        assertEquals("Ravi Retailer", text(home, R.id.user_name));
        assertEquals(RETAILER, text(home, R.id.user_mobile));
        assertEquals("5000.00", text(home, R.id.balancer));
    }

    @Test
    public void distributorSignsInToDistributorHome() {
        md_profile home = signIn(DISTRIBUTOR, md_profile.class);
        toast("sucessfully login");
        assertEquals("Deepak Distributor", text(home, R.id.user_name));
        assertEquals("20000.00", text(home, R.id.balance));
    }

    @Test
    public void failedSignInsShowTheirCode() throws Exception {
        login screen = signInAs(RETAILER, "wrong");
        toast("INVALID PASSWORD");
        type(screen, R.id.mobile_no, "9999999999");
        click(screen, R.id.login_button);
        toast("RECORD DOESNOT EXIST");
        // Answers with ERROR 3; the toast reads USER LOCKED, not the reply's MESSAGE LOCKED, so
        // the app maps this code to its own text.
        faultyServer(200, "{\"ERROR\":\"3\",\"STATUSCODE\":\"3\",\"MESSAGE\":\"LOCKED\"}");
        // Built directly rather than through the launcher, because the launcher would reset
        // globalurl to server_url and bypass faultyServer.
        login locked = Robolectric.buildActivity(login.class).setup().get();
        type(locked, R.id.mobile_no, RETAILER);
        click(locked, R.id.login_button);
        toast("USER LOCKED");
        // A refused sign-in must start no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordSendsANewOneByText() {
        click(open(), R.id.forget_password);
        forget_password screen = next(forget_password.class);
        type(screen, R.id.forget_mobile, "9111111111");
        click(screen, R.id.forget_button);
        toast("RECORD DOESNOT EXIST");
        // An unknown number keeps the screen open, since data finishes only on ERROR "0".
        assertFalse(screen.isFinishing());

        type(screen, R.id.forget_mobile, RETAILER);
        click(screen, R.id.forget_button);
        toast("NEW PASSWORD SENT TO YOUR MOBILE");
        assertTrue(screen.isFinishing());
        String sms = backend.lastSms(RETAILER);
        // The new password is taken as the last space-separated word of the SMS and must let the
        // retailer sign in.
        signInAs(RETAILER, sms.substring(sms.lastIndexOf(' ') + 1));
        next(retailer_profile.class);
    }

    @Test
    public void refreshShowsTheServersBalance() {
        retailer_profile home = signIn(RETAILER, retailer_profile.class);
        // The balance changes only at the backend, so the shown value can come only from the
        // refresh call.
        backend.member(RETAILER).balance = new BigDecimal("4321.50");
        click(home, R.id.refresh1);
        toast("BALANCE UPDATED");
        assertEquals("4321.50", text(home, R.id.balancer));

        md_profile md = signIn(DISTRIBUTOR, md_profile.class);
        backend.member(DISTRIBUTOR).balance = new BigDecimal("19000.00");
        click(md, R.id.refresh1);
        toast("SUCCESS");
        assertEquals("19000.00", text(md, R.id.balance));
    }

    /**
     * Runs the menu item's action as a tap would, without opening the drawer.
     */
    static void drawer(Activity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void drawerOpensScreensAndLogoutSignsOut() {
        retailer_profile home = signIn(RETAILER, retailer_profile.class);
        drawer(home, R.id.nav_prepaid);
        next(prepaid_recharge.class);
        drawer(home, R.id.nav_logout);
        // Logout empties the shared token and finishes the home screen before login opens.
        assertEquals("", login.tokendata);
        assertTrue(home.isFinishing());
        next(login.class);

        md_profile md = signIn(DISTRIBUTOR, md_profile.class);
        drawer(md, R.id.nav_view_member);
        next(view_member.class);
        drawer(md, R.id.nav_logout);
        assertEquals("", login.tokendata);
        next(login.class);
    }

    @Test
    public void profileShowsTheHolderAndChangesThePassword() {
        retailer_profile home = signIn(RETAILER, retailer_profile.class);
        drawer(home, R.id.profile);
        profile screen = next(profile.class);
        waitText(screen, R.id.profile_name, "Ravi Retailer");
        assertEquals("retailer", text(screen, R.id.profile_type));
        assertEquals("5000.00", text(screen, R.id.profile_balance));

        type(screen, R.id.new_pass, "fresh@789");
        click(screen, R.id.change_pass);
        // Waits on the screen's message field, which the change-password reply sets.
        await("password changed", () -> "PASSWORD CHANGED".equals(screen.message));
        // The old password is refused and the new one accepted, proving the change reached the
        // backend.
        login again = signInAs(RETAILER, "retail@123");
        toast("INVALID PASSWORD");
        type(again, R.id.user_password, "fresh@789");
        click(again, R.id.login_button);
        next(retailer_profile.class);
    }

    @Test
    public void contactIsShownBeforeAndAfterSignIn() {
        click(open(), R.id.contact_us);
        contact_us screen = next(contact_us.class);
        // The contact text loads after the screen opens, so the name is awaited before the other
        // fields are read.
        waitText(screen, R.id.cname, "SMU Recharge Services");
        assertEquals("MOBILE NO : 9000000099", text(screen, R.id.mobi));
        assertEquals("EMAIL : support@smu.example", text(screen, R.id.emi));

        // The master also lands on md_profile, and its drawer opens the same contact page.
        md_profile md = signIn(MASTER, md_profile.class);
        drawer(md, R.id.nav_contact);
        waitText(next(contact_us.class), R.id.address, "ADRESS : Head office, MI Road, Jaipur 302001");
    }
}
