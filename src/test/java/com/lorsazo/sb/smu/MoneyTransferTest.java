/*
 * Drives the retailer's money-transfer flow end to end: finding or registering a remitter, adding
 * and deleting beneficiaries with SMS one-time codes, sending money and reading the history.
 * Screens are reached through search, which goes from the drawer through the number lookup and the
 * backlogi screen to whichever screen the lookup leads to. Setup that a test does not exercise
 * through the UI is posted straight to the backend with the signed-in token. One-time codes are
 * read from the last SMS the backend recorded for the remitter.
 */
package com.lorsazo.sb.smu;

import static com.lorsazo.sb.smu.SignInTest.drawer;
import static com.lorsazo.sb.smu.WalletTest.cell;
import static com.lorsazo.sb.smu.WalletTest.list;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Test;

public class MoneyTransferTest extends AppTest {
    /**
     * Unknown to the backend when each test starts, which is why searching it first leads to
     * registration.
     */
    static final String REMITTER = "9700000001";

    /** From the retailer's drawer, searches the remitter; returns the screen the search opens. */
    static <T extends Activity> T search(retailer_profile home, String mobile, Class<T> opens) {
        drawer(home, R.id.nav_money_transfer);
        money_transfer screen = next(money_transfer.class);
        type(screen, R.id.mobile_trans, mobile);
        click(screen, R.id.moneybut);
        // The lookup passes through backlogi before the target screen, so both starts are consumed
        // in order; without this step next would find backlogi and fail on the class name.
        next(backlogi.class);
        return next(opens);
    }

    String otp() {
        String sms = backend.lastSms(REMITTER);
        // Takes the six characters at indices 4 to 9 of the newest SMS. It must therefore run
        // after the step that sent the code.
        return sms.substring(4, 10);
    }

    /** A registered remitter with one active beneficiary, set up at the backend as the app does. */
    Object remitterWithBeneficiary() {
        post("Registercustomer", "Mobileno", REMITTER, "CustomerName", "Asha Sender", "Pincode", "302001");
        // The remitter id is read from the Searchno reply at RESPONSE.DATA.remitter.id and passed
        // to both beneficiary calls.
        Object remitter = field(post("Searchno", "Mobileno", REMITTER), "RESPONSE", "DATA", "remitter", "id");
        Object beneficiary = field(post("AddnewBenficiary", "Remitterid", remitter, "Beneficiaryname", "Bala Receiver",
                "MobileNo", "9600000001", "Account_no", "112233445566", "IFSC", "SBIN0001234", "Benftype", "IMPS",
                "Account_type", "SAVINGS"), "RESPONSE", "DATA", "beneficiary", "id");
        // Verifying with the code just sent completes the beneficiary, so the returned id can be
        // used for transfers.
        post("AddBeneficaryVarifyotp", "Remitterid", remitter, "Beneficiaryid", beneficiary, "OTP", otp());
        return beneficiary;
    }

    /**
     * Walks nested maps one key at a time. Every key before the last must lead to a Map, or the
     * next cast fails.
     */
    static Object field(Object reply, String... path) {
        for (String key : path) reply = ((Map<?, ?>) reply).get(key);
        return reply;
    }

    @Test
    public void aNewNumberRegistersAndComesBackToTheSearch() {
        retailer_profile home = signIn(RETAILER, retailer_profile.class);
        reg_cust register = search(home, REMITTER, reg_cust.class);
        assertEquals(REMITTER, text(register, R.id.reg_mob));
        type(register, R.id.reg_name, "Asha Sender");
        click(register, R.id.regbut);
        // Pincode is still empty, so the app refuses before any request; once it is typed, the
        // same tap registers.
        toast("Feild Cannot be Empty");
        type(register, R.id.reg_pin, "302001");
        click(register, R.id.regbut);
        toast("REMITTER REGISTERED");
        // Registration returns to the number search, and searching again now reaches transfer_home
        // showing the registered name.
        money_transfer again = next(money_transfer.class);
        type(again, R.id.mobile_trans, REMITTER);
        click(again, R.id.moneybut);
        next(backlogi.class);
        assertEquals("Asha Sender", text(next(transfer_home.class), R.id.bname));
    }

    @Test
    public void aKnownRemitterShowsBalanceAndLimits() {
        retailer_profile home = signIn(RETAILER, retailer_profile.class);
        post("Registercustomer", "Mobileno", REMITTER, "CustomerName", "Asha Sender", "Pincode", "302001");
        transfer_home remitter = search(home, REMITTER, transfer_home.class);
        assertEquals(REMITTER, text(remitter, R.id.bmob));
        // A freshly registered remitter shows 0.00 consumed of a 25000.00 limit, with 5000.00
        // allowed per transaction. The balance is polled because it may fill in after the other
        // fields.
        assertEquals("0.00", text(remitter, R.id.climt));
        assertEquals("25000.00", text(remitter, R.id.rlimit));
        assertEquals("5000.00", text(remitter, R.id.ptlimit));
        waitText(remitter, R.id.tbal, "5000.00");
    }

    @Test
    public void aBeneficiaryIsAddedAndConfirmedByAResentOtp() throws Exception {
        retailer_profile home = signIn(RETAILER, retailer_profile.class);
        post("Registercustomer", "Mobileno", REMITTER, "CustomerName", "Asha Sender", "Pincode", "302001");
        click(search(home, REMITTER, transfer_home.class), R.id.money_tran);
        add_beneficiery add = next(add_beneficiery.class);
        click(add, R.id.add_bef);
        toast("NAME, ACCOUNT AND IFSC ARE REQUIRED");
        type(add, R.id.bemob, "9600000001");
        type(add, R.id.bename, "Bala Receiver");
        type(add, R.id.beacno, "112233445566");
        type(add, R.id.beifsc, "SBIN0001234");
        // A 500 with no body makes the error listener fire. Its toast starts with the Volley
        // package name, and the add button stays visible for a retry.
        faultyServer(500, "");
        click(add, R.id.add_bef);
        toastStarting("com.android.volley");
        assertEquals(View.VISIBLE, add.findViewById(R.id.add_bef).getVisibility());
        backendServer();
        click(add, R.id.add_bef);
        otp confirm = next(otp.class);
        String first = otp();
        // Picks a code that cannot equal the one sent, so INVALID OTP is certain.
        type(confirm, R.id.otp1, "000000".equals(first) ? "111111" : "000000");
        click(confirm, R.id.regmoneybut);
        toast("INVALID OTP");
        // Resending records a new SMS, and the otp() call below reads that newest one.
        click(confirm, R.id.resend);
        toast("OTP SENT AGAIN TO " + REMITTER);
        type(confirm, R.id.otp1, otp());
        click(confirm, R.id.regmoneybut);
        toast("BENEFICIARY ADDED");
        next(backlogi.class);
        click(next(transfer_home.class), R.id.bef_list);
        ListView list = list(next(money_beneficery_list.class), R.id.moneybeflii, 1);
        assertEquals("Bala Receiver", cell(list, 0, R.id.bef_name));
        assertEquals("ACTIVE", cell(list, 0, R.id.bef_stat));
    }

    @Test
    public void moneyIsSentWithinTheLimitsAndTheWalletAndShowsInHistory() {
        // The second seeded retailer is used. Its wallet, derived below as 1500.00, lets the
        // balance check fail before the per-transaction limit does.
        retailer_profile home = signIn("9000000004", retailer_profile.class);
        Object beneficiary = remitterWithBeneficiary();
        transfer_home remitter = search(home, REMITTER, transfer_home.class);
        click(remitter, R.id.bef_list);
        ListView list = list(next(money_beneficery_list.class), R.id.moneybeflii, 1);
        RechargeTest.row(list, 0).findViewById(R.id.bef_trans).performClick();
        main_money send = next(main_money.class);
        assertEquals("112233445566", text(send, R.id.bef_acno));
        // Each try checks one rule in turn. An empty amount comes first, then 5000.01, just over
        // the 5000.00 per-transaction limit. Next is 1500.01, just over this wallet, and last
        // 1200, which passes.
        String[][] tries = {{"", "Enter Valid Amount"}, {"5000.01", "AMOUNT OVER PER TRANSACTION LIMIT"},
            {"1500.01", "INSUFFICIENT BALANCE"}, {"1200", "TRANSFER SUCCESSFUL"}};
        View button = send.findViewById(R.id.transfer_money_but);
        for (String[] t : tries) {
            type(send, R.id.bene_get_mon, t[0]);
            button.performClick();
            // An empty amount is refused on the screen, so the button never hides. Every other try
            // hides it while the request runs, and it is visible again once the reply's toast
            // appears.
            assertEquals(t[0].isEmpty() ? View.VISIBLE : View.INVISIBLE, button.getVisibility());
            toastStarting(t[1]);
            assertEquals(View.VISIBLE, button.getVisibility());
        }
        // Only the successful transfer moved money: 300.00 left plus the 1200 sent gives 1500.00,
        // which matches 1500.01 being refused.
        assertEquals(new BigDecimal("300.00"), backend.member("9000000004").balance);

        // Fifty more 1.00 transfers bring the history to 51 rows, checking that the list is not
        // cut off at 50. Together they cost 50.00, within the 300.00 left.
        for (int i = 0; i < 50; i++) post("Moneytrasfer", "MobileNo", REMITTER, "Beneficiarycode", beneficiary, "Amount", "1");
        click(remitter, R.id.trans_his);
        ListView history = list(next(money_histo.class), R.id.menelis, 51);
        // Row 0 is the 1200 transfer made first and row 50 one of the later 1.00 transfers, so the
        // history runs oldest first.
        assertEquals("1.00", cell(history, 50, R.id.moamount));
        assertEquals("Bala Receiver", cell(history, 0, R.id.mobene));
        assertEquals("1200.00", cell(history, 0, R.id.moamount));
        assertEquals(REMITTER, cell(history, 0, R.id.momob));
    }

    @Test
    public void aBeneficiaryIsDeletedByOtp() {
        retailer_profile home = signIn(RETAILER, retailer_profile.class);
        remitterWithBeneficiary();
        click(search(home, REMITTER, transfer_home.class), R.id.bef_list);
        ListView list = list(next(money_beneficery_list.class), R.id.moneybeflii, 1);
        // Tapping delete in the row sends the code at once, before the confirm screen opens.
        RechargeTest.row(list, 0).findViewById(R.id.mdele).performClick();
        toast("OTP SENT TO " + REMITTER);
        otp confirm = next(otp.class);
        type(confirm, R.id.otp1, otp());
        click(confirm, R.id.regmoneybut);
        toast("BENEFICIARY DELETED");
        next(backlogi.class);
        click(next(transfer_home.class), R.id.bef_list);
        // Expecting zero rows checks that the deleted beneficiary is gone from the list.
        list(next(money_beneficery_list.class), R.id.moneybeflii, 0);
    }
}
