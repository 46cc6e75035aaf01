package net.garletor.garletor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import net.garletor.garletor.R;
import net.garletor.garletor.service.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The scanner with a picture of a QR code decoded by its scanner view: app links open, others not.
 */
@RunWith(RobolectricTestRunner.class)
// Legacy bitmaps read the picture's real pixels; native decoding would need java.io opened to Robolectric.
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ScanActivityTest {

    /** Starts the scanner and has its view decode a picture of a QR code holding the text. */
    private static ScanActivity scan(String text) throws Exception {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // A 240 by 240 matrix is large enough to decode.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                // Set modules become black (0) and the others white (0xFFFFFF), as a printed code
                // would look.
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // The scanner view decodes from a file path, so the picture is written to the activity's
        // cache folder.
        File picture = new File(activity.getCacheDir(), "qr.png");
        ImageIO.write(image, "png", picture);
        ((ZXingView) activity.findViewById(R.id.zxingview)).decodeQRCode(picture.getPath());
        return activity;
    }

    /** The first started web page screen, or null. */
    private static Intent webPage() {
        // This drains every started intent, so a second call sees only intents started after the
        // first.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Implicit intents have no component and are skipped.
            if (next.getComponent() != null && WebViewActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void appLinkOpensInWebPage() throws Exception {
        // The link is built from the base URL so that it counts as an app link.
        String link = ApiConfig.getBaseUrl() + "@alice";
        ScanActivity activity = scan(link);
        assertEquals(link, webPage().getStringExtra("url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void foreignLinkIsRefused() throws Exception {
        // Starts with the app's host text but is another site.
        ScanActivity activity = scan(ApiConfig.prodHost + ".other.example/@alice");
        assertEquals("未识别到正确的二维码", ShadowToast.getTextOfLatestToast());
        assertNull(webPage());
        // The scanner closes whether or not the code was accepted.
        assertTrue(activity.isFinishing());
    }
}
