/*
 * Covers every recharge and bill screen reached from the retailer drawer, plus the paged recharge
 * report, search, complaints and the wallet ledger. pay drives each screen the same way: wait for
 * the operator list, pick its second entry, enter number and amount, submit, and accept the
 * confirm dialog where one appears. Failures are staged by switching the app to faultyServer and
 * back with backendServer between taps, and report data is filled by posting recharges straight to
 * the backend. Wallet effects are checked against backend.member balances as BigDecimal, so scale
 * as well as amount must match.
 */
package com.lorsazo.sb.smu;

import static com.lorsazo.sb.smu.SignInTest.drawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RechargeTest extends AppTest {

    /** Picks the second operator, types number and amount, submits and confirms where asked. */
    static void pay(Activity screen, int spinner, String operator, int number, int amount, String value, int submit, boolean asks) {
        // Earlier toasts are cleared so a later wait cannot match a message left over from a
        // previous screen.
        ShadowToast.reset();
        Spinner list = screen.findViewById(spinner);
        // Operators load after the screen opens; waiting for more than one entry ensures index 1
        // exists before it is selected.
        await("operators", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        list.setSelection(1);
        assertEquals(operator, list.getSelectedItem());
        type(screen, number, "9812345678");
        type(screen, amount, value);
        click(screen, submit);
        // Only screens that show a confirm dialog get it answered; the DTH row passes false.
        if (asks) confirm(true);
    }

    @Test
    public void everyRechargeAndBillScreenPaysFromTheWallet() {
        retailer_profile home = signIn(RETAILER, retailer_profile.class);
        // Each row lists the drawer item, screen class, operator spinner, expected second
        // operator, number field, amount field, submit button and whether a confirm dialog
        // appears. Postpaid, landline and insurance share ids because the latter two extend
        // post_paid.
        Object[][] screens = {
            {R.id.nav_prepaid, prepaid_recharge.class, R.id.operator_spinner1, "Jio", R.id.m_no1, R.id.amount1, R.id.rec_submit1, true},
            {R.id.nav_postpaid, post_paid.class, R.id.operator_spinnerpost, "Vi Postpaid", R.id.m_nopost, R.id.amountpost, R.id.rec_submitpost, true},
            {R.id.nav_dth, dth_recharge.class, R.id.operator_spinner, "Dish TV", R.id.dm_no, R.id.damount, R.id.dthrec, false},
            {R.id.nav_Data, data_card.class, R.id.operator_spinner1, "Airtel Data Card", R.id.datam_no, R.id.data_amount, R.id.data_submit1, true},
            {R.id.nav_electricity, electricity.class, R.id.operator_spinner, "Ajmer Vidyut Vitran", R.id.e_no, R.id.e_amount, R.id.e_submit, true},
            {R.id.nav_landline, landline.class, R.id.operator_spinnerpost, "Airtel Landline", R.id.m_nopost, R.id.amountpost, R.id.rec_submitpost, true},
            {R.id.nav_insurance, insurance.class, R.id.operator_spinnerpost, "HDFC Life", R.id.m_nopost, R.id.amountpost, R.id.rec_submitpost, true},
        };
        // Starts with two decimals so each subtract gives values like 4900.00 whose scale matches
        // the backend's, since BigDecimal.equals compares scale too. After all seven screens it is
        // 5000.00 − 7 × 100 = 4300.00.
        BigDecimal balance = new BigDecimal("5000.00");
        for (Object[] s : screens) {
            drawer(home, (Integer) s[0]);
            @SuppressWarnings("unchecked")
            Activity screen = next((Class<? extends Activity>) s[1]);
            pay(screen, (Integer) s[2], (String) s[3], (Integer) s[4], (Integer) s[5], "100", (Integer) s[6], (Boolean) s[7]);
            toastStarting("RECHARGE SUCCESSFUL");
            balance = balance.subtract(new BigDecimal("100"));
            assertEquals(balance, backend.member(RETAILER).balance);
        }
    }

    @Test
    public void aFailedOrCancelledRechargeCanBeSentAgain() throws Exception {
        retailer_profile home = signIn(RETAILER, retailer_profile.class);
        Object[][] screens = {
            {R.id.nav_prepaid, prepaid_recharge.class, R.id.operator_spinner1, "Jio", R.id.m_no1, R.id.amount1, R.id.rec_submit1},
            {R.id.nav_postpaid, post_paid.class, R.id.operator_spinnerpost, "Vi Postpaid", R.id.m_nopost, R.id.amountpost, R.id.rec_submitpost},
            {R.id.nav_Data, data_card.class, R.id.operator_spinner1, "Airtel Data Card", R.id.datam_no, R.id.data_amount, R.id.data_submit1},
        };
        for (Object[] s : screens) {
            drawer(home, (Integer) s[0]);
            @SuppressWarnings("unchecked")
            Activity screen = next((Class<? extends Activity>) s[1]);
            // Looked up before the failure so the same view is checked after each outcome.
            View submit = screen.findViewById((Integer) s[6]);
            faultyServer(500, "");
            pay(screen, (Integer) s[2], (String) s[3], (Integer) s[4], (Integer) s[5], "100", (Integer) s[6], true);
            // A 500 with an empty body reaches the error listener, and submit must stay clickable
            // so the same screen can retry.
            toast("Connection error");
            assertTrue(submit.isClickable());
            backendServer();
            click(screen, (Integer) s[6]);
            // Cancelling the confirm dialog, rather than answering it, must also leave submit
            // clickable.
            ShadowAlertDialog.getLatestDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(submit.isClickable());
            // A fresh pay selects and types everything again and this time succeeds against the
            // backend.
            pay(screen, (Integer) s[2], (String) s[3], (Integer) s[4], (Integer) s[5], "100", (Integer) s[6], true);
            toastStarting("RECHARGE SUCCESSFUL");
        }
        drawer(home, R.id.nav_electricity);
        electricity bill = next(electricity.class);
        // A 200 carrying ERROR 0 makes the screen show the reply's own MESSAGE, so the toast is
        // the server's text rather than a fixed success line.
        faultyServer(200, "{\"ERROR\":\"0\",\"MESSAGE\":\"BILL PAID\"}");
        pay(bill, R.id.operator_spinner, "Ajmer Vidyut Vitran", R.id.e_no, R.id.e_amount, "100", R.id.e_submit, true);
        toast("BILL PAID");
    }

    @Test
    public void anAmountOverTheBalanceIsRefused() {
        drawer(signIn(RETAILER, retailer_profile.class), R.id.nav_prepaid);
        prepaid_recharge screen = next(prepaid_recharge.class);
        // 5000.01 is 0.01 over the 5000.00 seeded balance; it is refused and the balance stays
        // unchanged.
        pay(screen, R.id.operator_spinner1, "Jio", R.id.m_no1, R.id.amount1, "5000.01", R.id.rec_submit1, true);
        toast("INSUFFICIENT BALANCE");
        assertEquals(new BigDecimal("5000.00"), backend.member(RETAILER).balance);
    }

    /** Recharges straight at the backend, as the recharge screens do, to fill the reports. */
    void recharges(int count, String number) {
        // Each call spends 10 from the signed-in wallet, so count × 10 must fit the balance; post
        // fails the test on any ERROR other than "0".
        for (int i = 0; i < count; i++) {
            post("RechargeCall", "Operatorcode", "AT", "RCAmount", "10", "Rechargenumber", number, "Crcle", "19");
        }
    }

    static View row(ListView list, int position) {
        // Builds the row with no view to recycle, forcing the adapter to bind that position and
        // failing the test if it cannot.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void reportPagesUntilTheServerHasNoMore() throws Exception {
        retailer_profile home = signIn(RETAILER, retailer_profile.class);
        click(home, R.id.recharge_history1);
        recharge_report empty = next(recharge_report.class);
        // With no recharges yet, the first page is empty, so the report toasts and hides the more
        // button.
        toast("No Record Found ");
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.more_butrec).getVisibility());

        recharges(12, "9811111111");
        click(home, R.id.recharge_history1);
        recharge_report report = next(recharge_report.class);
        ListView list = report.findViewById(R.id.re123);
        // The 12 recharges split into a first page of 10 and a second page of 2.
        await("first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        row(list, 0);
        faultyServer(500, "");
        // A failed next page must leave the list at 10 so that the retry still fetches page two.
        click(report, R.id.more_butrec);
        toast("Connection error");
        backendServer();
        click(report, R.id.more_butrec);
        await("second page", () -> list.getAdapter().getCount() == 12);
        row(list, 0);
        // The third page is empty, so more is hidden and search stays available.
        click(report, R.id.more_butrec);
        toast("No Record Found ");
        assertEquals(View.INVISIBLE, report.findViewById(R.id.more_butrec).getVisibility());
        assertEquals(View.VISIBLE, report.findViewById(R.id.search_trans).getVisibility());
    }

    @Test
    public void searchByNumberAndByDateThenBookAndListAComplaint() {
        retailer_profile home = signIn(RETAILER, retailer_profile.class);
        recharges(2, "9822222222");
        recharges(1, "9833333333");
        click(home, R.id.recharge_history1);
        click(next(recharge_report.class), R.id.search_trans);
        search_tran search = next(search_tran.class);
        type(search, R.id.searchmobile_no123, "9844444444");
        click(search, R.id.mobsub_search);
        toast("NO RECORD FOUND");
        type(search, R.id.searchmobile_no123, "9822222222");
        click(search, R.id.mobsub_search);
        searchreport found = next(searchreport.class);
        // Only the two recharges to 9822222222 match; the 9833333333 one is filtered out.
        assertEquals(2, ((ListView) found.findViewById(R.id.reabcd)).getAdapter().getCount());

        click(home, R.id.recharge_history1);
        click(next(recharge_report.class), R.id.search_trans);
        search_tran byDate = next(search_tran.class);
        // Submitting the date search without changing either date still covers all three recharges
        // made in this test.
        click(byDate, R.id.date_search);
        click(byDate, R.id.fromdate_but);
        click(byDate, R.id.todate_but);
        click(byDate, R.id.date_sub);
        searchreport all = next(searchreport.class);
        ListView list = all.findViewById(R.id.reabcd);
        assertEquals(3, list.getAdapter().getCount());

        // Row 0 is the 9833333333 recharge, made last, so the date results run newest first.
        View first = row(list, 0);
        String txn = ((android.widget.TextView) first.findViewById(R.id.rtid123)).getText().toString();
        first.findViewById(R.id.complaint).performClick();
        complaint book = next(complaint.class);
        // The complaint screen is filled with that row's number, and its transaction id is later
        // matched in the complaint list.
        assertEquals("9833333333", text(book, R.id.comp_mob));
        type(book, R.id.comp_res, "Amount debited, no talktime");
        click(book, R.id.complaint_button);
        toast("COMPLAINT BOOKED");

        drawer(home, R.id.nav_complaint);
        complaint_list complaints = next(complaint_list.class);
        ListView rows = complaints.findViewById(R.id.viewcom);
        await("complaints", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        View c = row(rows, 0);
        assertEquals(txn, ((android.widget.TextView) c.findViewById(R.id.cctransid)).getText().toString());
        assertEquals("Amount debited, no talktime", ((android.widget.TextView) c.findViewById(R.id.ccmessage)).getText().toString());
    }

    @Test
    public void aComplaintOnAnUnknownTransactionIsRefused() {
        signIn(RETAILER, retailer_profile.class);
        // Built directly with extras naming a transaction the backend never made. Sign-in comes
        // first so a token is present.
        complaint book = Robolectric.buildActivity(complaint.class,
                new Intent().putExtra("txnid", "TXN1").putExtra("mobile_no", "9800000000")).setup().get();
        type(book, R.id.comp_res, "not mine");
        click(book, R.id.complaint_button);
        toast("INVALID TRANSACTION ID");
    }

    @Test
    public void ledgerListsEachWalletMovePaged() throws Exception {
        retailer_profile home = signIn(RETAILER, retailer_profile.class);
        recharges(11, "9855555555");
        click(home, R.id.transaction_history1);
        transaction_histo ledger = next(transaction_histo.class);
        ListView list = ledger.findViewById(R.id.transrepo);
        await("ledger", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        View newest = row(list, 0);
        // The eleventh recharge is the newest and comes first. It opened at 5000.00 − 10 × 10 =
        // 4900.00, debited 10.00 and closed at 4890.00.
        assertEquals("4900.00", text(newest, R.id.top));
        assertEquals("10.00", text(newest, R.id.tda));
        assertEquals("4890.00", text(newest, R.id.tcb));
        faultyServer(500, "");
        click(ledger, R.id.more_but);
        toast("Connection error");
        backendServer();
        click(ledger, R.id.more_but);
        // The eleventh ledger row arrives on page two once the retry succeeds.
        await("second page", () -> list.getAdapter().getCount() == 11);
    }

    @Test
    public void longComplaintAndSearchListsShowEveryRow() {
        retailer_profile home = signIn(RETAILER, retailer_profile.class);
        // 501 recharges at 10 each cost 5010.00, more than the seeded 5000.00, so the wallet is
        // raised first.
        backend.member(RETAILER).balance = new BigDecimal("10000.00");
        recharges(501, "9866666666");
        // One page of 51 supplies the ids for 51 complaints, one more than 50, so both lists are
        // checked past 50 rows.
        List<?> rows = (List<?>) post("RechargeReport", "PageNumber", "1", "PageSize", "51").get("REPORT");
        for (int i = 0; i < 51; i++) {
            post("BookComplain", "Txnid", ((Map<?, ?>) rows.get(i)).get("TranscationID"), "Remark", "complaint " + i);
        }
        drawer(home, R.id.nav_complaint);
        ListView complaints = WalletTest.list(next(complaint_list.class), R.id.viewcom, 51);
        // The last complaint row is the last one booked, complaint 50.
        assertEquals("complaint 50", text(row(complaints, 50), R.id.ccmessage));

        click(home, R.id.recharge_history1);
        click(next(recharge_report.class), R.id.search_trans);
        search_tran search = next(search_tran.class);
        type(search, R.id.searchmobile_no123, "9866666666");
        click(search, R.id.mobsub_search);
        ListView found = next(searchreport.class).findViewById(R.id.reabcd);
        // All 501 matches come back, and the final row still carries the searched number.
        assertEquals(501, found.getAdapter().getCount());
        assertEquals("9866666666", text(row(found, 500), R.id.mobno123));
    }

    /**
     * Reads a TextView inside a row view, whereas AppTest.text takes an Activity.
     */
    static String text(View v, int id) {
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }
}
