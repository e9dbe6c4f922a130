package com.daltetia.android.activities;

import static com.daltetia.android.JobTests.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.daltetia.android.R;
import com.daltetia.sdk.StandInSession;
import com.daltetia.sdk.ble.BleUtils;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.ws.DaltetiaApiClient;
import com.daltetia.stub.tag.SimulatedTag;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FirmwareJobTest {

    private StandInSession session;

    @After
    public void tearDown() {
        session.stop();
    }

    /** J18: a newer firmware on the server is downloaded and sent to the connected tag over SUOTA. */
    @Test
    public void newerFirmwareIsDownloadedAndSentToTheTag() throws Exception {
        session = new StandInSession();
        SimulatedTag tag = session.annsTag("Keys");
        long serial = StandInSession.serial(tag);
        int model = BleUtils.firstDigit(serial);
        // Two full blocks and a shorter last one.
        byte[] image = new byte[6000];
        new Random(18).nextBytes(image);
        session.server.addModel(model, "1.0.4", image);
        session.login();
        DaltetiaApiClient.getInstance().loadModels();
        await("firmware downloaded", () -> DaoManager.getInstance().getModel(model) != null
                && DaoManager.getInstance().getModel(model).getPath() != null);
        StandInSession.connect(tag);

        FirmwareUpdateActivity update = Robolectric.buildActivity(FirmwareUpdateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FirmwareUpdateActivity.class).putExtra("DALTETIA_SN", serial)
                        .putExtra("source", "details").putExtra("isLacoste", false)).setup().get();

        String success = RuntimeEnvironment.getApplication().getString(R.string.dialog_message_suota_success);
        await("update done", () -> success.equals(update.progress.getText().toString()));
        assertArrayEquals(image, tag.getFirmwareImage());
        assertEquals(100, update.progressBar.getProgress());
    }
}
