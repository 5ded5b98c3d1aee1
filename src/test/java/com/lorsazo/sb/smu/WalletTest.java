package com.lorsazo.sb.smu;

import static com.lorsazo.sb.smu.RechargeTest.row;
import static com.lorsazo.sb.smu.SignInTest.drawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import java.math.BigDecimal;

import org.junit.Test;

public class WalletTest extends AppTest {
    static final String REKHA = "Rekha Retailer9000000004";

    static ListView list(Activity screen, int id, int rows) {
        ListView list = screen.findViewById(id);
        await(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    static String cell(ListView list, int position, int id) {
        return RechargeTest.text(row(list, position), id);
    }

    /**
     * Picks the item as a user would: the spinner reports it once, from its layout. Robolectric's
     * setSelection(int) would also report it at once, so a screen would fetch twice.
     */
    static Spinner choose(Activity screen, int id, String item) {
        Spinner spinner = screen.findViewById(id);
        await(item + " offered", () -> {
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                if (spinner.getAdapter().getItem(i).equals(item)) {
                    spinner.setSelection(i, false);
                    return true;
                }
            }
            return false;
        });
        shadowOf(Looper.getMainLooper()).idle();
        return spinner;
    }

    @Test
    public void banksOfTheUplineAreShown() {
        drawer(signIn(RETAILER, retailer_profile.class), R.id.nav_bank);
        ListView banks = list(next(bank_details_show.class), R.id.bankdet_list, 1);
        assertEquals("ICICI Bank", cell(banks, 0, R.id.bnk_name));

        drawer(signIn(MASTER, md_profile.class), R.id.nav_bank);
        banks = list(next(bank_details_show.class), R.id.bankdet_list, 2);
        assertEquals("SBIN0000001", cell(banks, 0, R.id.bnk_ifsc));
    }

    @Test
    public void aRetailersFundRequestReachesItsDistributor() {
        drawer(signIn(RETAILER, retailer_profile.class), R.id.wallet);
        wallet_request request = next(wallet_request.class);
        choose(request, R.id.to, "Master");
        choose(request, R.id.select_bank, "Punjab National Bank");
        choose(request, R.id.to, "Distributor");
        choose(request, R.id.select_bank, "ICICI Bank");
        choose(request, R.id.select_mode, "imps");
        type(request, R.id.bamount, "2500");
        type(request, R.id.bref, "UTR778899");
        click(request, R.id.wallet1r);
        confirm(true);
        toast("REQUEST SENT TO Deepak Distributor");

        drawer(signIn(DISTRIBUTOR, md_profile.class), R.id.nav_wallet_request_to_me);
        ListView requests = list(next(wallet_request_received.class), R.id.wflist, 1);
        assertEquals("2500.00", cell(requests, 0, R.id.wamo));
        assertEquals("imps", cell(requests, 0, R.id.wpaym));
        assertEquals("ICICI Bank", cell(requests, 0, R.id.wbank));
        assertEquals("UTR778899", cell(requests, 0, R.id.wrefno));
        assertEquals("retailer", cell(requests, 0, R.id.wmemt));
    }

    @Test
    public void aFailedFundRequestOrBankListLeavesTheScreenUsable() throws Exception {
        drawer(signIn(RETAILER, retailer_profile.class), R.id.wallet);
        wallet_request request = next(wallet_request.class);
        choose(request, R.id.to, "Distributor");
        choose(request, R.id.select_bank, "ICICI Bank");
        type(request, R.id.bamount, "700");
        faultyServer(500, "");
        click(request, R.id.wallet1r);
        confirm(true);
        toast("Connection error");
        assertTrue(request.findViewById(R.id.wallet1r).isClickable());
        backendServer();
        faultyServer(200, "{\"ERROR\":\"1\",\"STATUSCODE\":\"1\",\"MESSAGE\":\"NO BANKS\"}");
        choose(request, R.id.to, "Master");
        toast("Something went wrong");
        assertNull(request.bval);
        backendServer();
        choose(request, R.id.to, "Distributor");
        choose(request, R.id.select_bank, "ICICI Bank");
        click(request, R.id.wallet1r);
        confirm(true);
        toast("REQUEST SENT TO Deepak Distributor");
    }

    @Test
    public void longMemberAndRequestListsShowEveryRow() {
        signIn(RETAILER, retailer_profile.class);
        for (int i = 0; i < 51; i++) {
            post("WalletRequst", "RequestTo", "Distributor", "Amount", "10", "Mode", "imps", "Bankid", "4", "RefrenceNo", "UTR" + i);
        }
        md_profile home = signIn(DISTRIBUTOR, md_profile.class);
        drawer(home, R.id.nav_wallet_request_to_me);
        assertEquals("UTR50", cell(list(next(wallet_request_received.class), R.id.wflist, 51), 50, R.id.wrefno));
        for (int i = 10; i < 60; i++) {
            post("Addmember", "Name", "Member", "Mobileno", "90000001" + i, "Email", "m" + i + "@smu.example", "Password", "m@" + i);
        }
        drawer(home, R.id.nav_credit);
        move(next(creadit_amount.class), R.id.agent, "Member9000000159", R.id.camount, "100", R.id.creditsub1, "WALLET CREDITED");
        drawer(home, R.id.nav_debit);
        move(next(debit_wallet.class), R.id.agent_select1, "Member9000000159", R.id.amount1, "40", R.id.amosubmit, "WALLET DEBITED");
        assertEquals(new BigDecimal("60.00"), backend.member("9000000159").balance);
    }

    @Test
    public void membersUnderTheHolderAreListed() {
        drawer(signIn(DISTRIBUTOR, md_profile.class), R.id.nav_view_member);
        ListView members = list(next(view_member.class), R.id.agentlist, 2);
        assertEquals("Ravi Retailer", cell(members, 0, R.id.aname));
        assertEquals("9000000004", cell(members, 1, R.id.amob));
        assertEquals("1500.00", cell(members, 1, R.id.abalance));
    }

    @Test
    public void anAddedMemberCanSignInButANumberOnlyOnce() {
        drawer(signIn(DISTRIBUTOR, md_profile.class), R.id.nav_add_member);
        add_member screen = next(add_member.class);
        String[][] fields = {{"Nina New", "9000000007", "nina@smu.example", "nina@1"}, {"Copy", RETAILER, "c@smu.example", "c@1"}};
        for (String[] f : fields) {
            type(screen, R.id.new_name1, f[0]);
            type(screen, R.id.new_mobile1, f[1]);
            type(screen, R.id.email_id1, f[2]);
            type(screen, R.id.new_password1, f[3]);
            click(screen, R.id.add_member1);
            toast(f == fields[0] ? "MEMBER ADDED" : "MOBILE NUMBER ALREADY REGISTERED");
            assertEquals("", text(screen, R.id.new_mobile1));
        }
        signInAs("9000000007", "nina@1");
        assertEquals("Nina New", text(next(retailer_profile.class), R.id.user_name));
    }

    /** Picks the member, types the amount, submits and confirms; waits for the reply's message. */
    static void move(Activity screen, int agent, String member, int amount, String value, int submit, String reply) {
        choose(screen, agent, member);
        type(screen, amount, value);
        click(screen, submit);
        confirm(true);
        toastStarting(reply);
    }

    @Test
    public void topUpAndPullOutMoveMoneyBothWays() throws Exception {
        md_profile home = signIn(DISTRIBUTOR, md_profile.class);
        drawer(home, R.id.nav_credit);
        creadit_amount credit = next(creadit_amount.class);
        move(credit, R.id.agent, REKHA, R.id.camount, "20000.01", R.id.creditsub1, "INSUFFICIENT BALANCE");
        move(credit, R.id.agent, REKHA, R.id.camount, "1000", R.id.creditsub1, "WALLET CREDITED");
        assertEquals(new BigDecimal("19000.00"), backend.member(DISTRIBUTOR).balance);
        assertEquals(new BigDecimal("2500.00"), backend.member("9000000004").balance);

        drawer(home, R.id.nav_debit);
        debit_wallet debit = next(debit_wallet.class);
        faultyServer(500, "");
        move(debit, R.id.agent_select1, REKHA, R.id.amount1, "400", R.id.amosubmit, "Connection error");
        assertTrue(debit.findViewById(R.id.amosubmit).isClickable());
        backendServer();
        move(debit, R.id.agent_select1, REKHA, R.id.amount1, "400", R.id.amosubmit, "WALLET DEBITED");
        assertEquals(new BigDecimal("19400.00"), backend.member(DISTRIBUTOR).balance);
        assertEquals(new BigDecimal("2100.00"), backend.member("9000000004").balance);

        drawer(home, R.id.credit_list);
        ListView credits = list(next(credit_list.class), R.id.cliview, 1);
        assertEquals("1000.00", cell(credits, 0, R.id.camo));
        assertEquals("CREDIT", cell(credits, 0, R.id.ctyp));
        drawer(home, R.id.debit_list);
        ListView debits = list(next(debit_list.class), R.id.debli, 1);
        assertEquals("400.00", cell(debits, 0, R.id.camo));
        assertEquals("9000000004", cell(debits, 0, R.id.cmbo));
    }
}
