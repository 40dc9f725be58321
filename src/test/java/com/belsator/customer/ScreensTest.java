/*
 * Tests screens that mainly host a web view or read a deep link. The checks cover the URL each
 * screen loads, the script injected after the page loads, closing on back, and how the
 * payment-result link's query is shown. Each screen is built directly from an intent rather than
 * reached through the menu.
 */
package com.belsator.customer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public class ScreensTest extends AppTestBase {

    @Test
    public void webLoadsTheChosenGatewayAndFillsInTheIds() {
        // For each Choose value this lists the gateway URL, then the two field assignments the
        // injected script must contain for the payment id and the bill id.
        String[][] choices = {{"https://sadad.shaparak.ir/billpayment", "'PayId').value = \"49366\"", "'BillId').value = \"3059721104\""},
                {"https://pg.tejaratbank.ir/paymentGateway/m/billPayment", "'billPaymentId').value = \"49366\"", "'billNumber').value = \"3059721104\""}};
        for (int choose = 0; choose < 2; choose++) {
            Intent i = new Intent().putExtra("BillId", "3059721104").putExtra("PaymentId", "49366").putExtra("Choose", choose);
            Web web = Robolectric.buildActivity(Web.class, i).setup().get();
            ShadowWebView page = shadowOf(web.webView);
            assertEquals(choices[choose][0], page.getLastLoadedUrl());
            // Firing onPageFinished by hand runs the client's injection, and the injected
            // javascript: URL then becomes the last loaded URL.
            page.getWebViewClient().onPageFinished(web.webView, choices[choose][0]);
            String script = page.getLastLoadedUrl();
            assertTrue(script, script.startsWith("javascript:") && script.contains(choices[choose][1]) && script.contains(choices[choose][2]));
            // The web view must stay visible after the script is injected.
            assertEquals(View.VISIBLE, web.webView.getVisibility());
        }
    }

    @Test
    public void servicePagesLoadTheirUrlAndBackCloses() {
        Services services = Robolectric.buildActivity(Services.class).setup().get();
        assertEquals("http://app.portal-west.example/electronic_service/ui/service/index", shadowOf(services.webView).getLastLoadedUrl());
        // Back on these screens closes the activity instead of navigating inside the web view.
        services.onBackPressed();
        assertTrue(services.isFinishing());
        SaleService sale = Robolectric.buildActivity(SaleService.class).setup().get();
        assertEquals("http://sales-portal.example/", shadowOf(sale.webView).getLastLoadedUrl());
        sale.onBackPressed();
        assertTrue(sale.isFinishing());
        // The generic WebView screen takes its title and page from the title and url extras.
        Intent i = new Intent().putExtra("title", "کنتور").putExtra("url", "https://saapa.ir/r/3059721104");
        WebView page = Robolectric.buildActivity(WebView.class, i).setup().get();
        assertEquals("کنتور", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("https://saapa.ir/r/3059721104", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void payResultDeepLinkShowsThePayment() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("belsator://payresult?refrence-id=123&title="
                + Uri.encode("پرداخت موفق") + "&date=2024-01-01%2010:00&price=5000"));
        // The link must resolve to PayResultActivity through the manifest, not only when the
        // activity is targeted directly.
        assertEquals(PayResultActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        PayResultActivity screen = Robolectric.buildActivity(PayResultActivity.class, link).setup().get();
        // Title, refrence-id, date and price are shown on separate lines. The encoded space in the
        // date becomes a T, so "2024-01-01 10:00" is shown as 2024-01-01T10:00.
        assertEquals("پرداخت موفق\n123\n2024-01-01T10:00\n5000",
                ((TextView) screen.findViewById(R.id.state)).getText().toString());
    }
}
