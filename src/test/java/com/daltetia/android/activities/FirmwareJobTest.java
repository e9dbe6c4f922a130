/*
 * One end-to-end firmware test that puts a 1.0.4 image for the tag's model on the server, then
 * logs in and loads models until the image file is downloaded. It connects the simulated tag and
 * opens FirmwareUpdateActivity from the details screen. It then checks that the tag holds the very
 * bytes sent, that progress reads 100 with the success text, and that after a rescan the device
 * initializes while DaltetiaManager no longer counts it connected.
 */
package com.daltetia.android.activities;

import static com.daltetia.android.JobTests.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.daltetia.android.R;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.StandInSession;
import com.daltetia.sdk.ble.BleUtils;
import com.daltetia.sdk.ble.DaltetiaBleManager;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.Daltetia;
import com.daltetia.sdk.ws.DaltetiaApiClient;
import com.daltetia.stub.tag.SimulatedTag;
import com.idevicesinc.sweetblue.BleDevice;
import com.idevicesinc.sweetblue.BleDeviceState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FirmwareJobTest {

    /**
     * Assigned at the start of the test; tearDown stops it.
     */
    private StandInSession session;

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * J18: a newer firmware on the server is downloaded and sent to the connected tag over SUOTA;
     * back on it, the tag is not offered the update any more.
     */
    @Test
    public void newerFirmwareIsDownloadedAndSentToTheTag() throws Exception {
        session = new StandInSession();
        SimulatedTag tag = session.annsTag("Keys");
        long serial = StandInSession.serial(tag);
        int model = BleUtils.firstDigit(serial);
        // Two full blocks and a shorter last one.
        byte[] image = new byte[6000];
        // A fixed seed gives the same image bytes on every run, so a mismatch in assertArrayEquals
        // reproduces.
        new Random(18).nextBytes(image);
        // The image's header carries its version, which the tag reports once it runs the image.
        image[0] = 0x70;
        image[1] = 0x51;
        // Arrays.copyOf pads "1.0.4" with zero bytes to 16, and that block is written into bytes
        // 12 to 27 of the image.
        System.arraycopy(Arrays.copyOf("1.0.4".getBytes(StandardCharsets.US_ASCII), 16), 0, image, 12, 16);
        session.server.addModel(model, "1.0.4", image);
        session.login();
        DaltetiaApiClient.getInstance().loadModels();
        // The path is checked only after the model exists, which avoids calling getPath on null; a
        // set path means the file is on the phone.
        await("firmware downloaded", () -> DaoManager.getInstance().getModel(model) != null
                && DaoManager.getInstance().getModel(model).getPath() != null);
        BleDevice device = StandInSession.connect(tag);
        Daltetia daltetia = DaoManager.getInstance().getDaltetia(serial);
        // Precondition for the update screen, which sends the image over the live connection.
        assertTrue(DaltetiaManager.getInstance().isDaltetiaConnected(daltetia));

        FirmwareUpdateActivity update = Robolectric.buildActivity(FirmwareUpdateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FirmwareUpdateActivity.class).putExtra("DALTETIA_SN", serial)
                        .putExtra("source", "details").putExtra("isLacoste", false)).setup().get();

        String success = RuntimeEnvironment.getApplication().getString(R.string.dialog_message_suota_success);
        // Completion is detected from the progress text equalling the success message, not from
        // the progress bar.
        await("update done", () -> success.equals(update.progress.getText().toString()));
        assertArrayEquals(image, tag.getFirmwareImage());
        assertEquals(100, update.progressBar.getProgress());
        // A new scan lets the tag be found again after the update, so the final await can see it
        // initialized.
        DaltetiaBleManager.getInstance().startDaltetiaScan();
        await("the tag back on the new firmware", () -> device.is(BleDeviceState.INITIALIZED)
                && !DaltetiaManager.getInstance().isDaltetiaConnected(daltetia));
    }
}
