/*
 * Shows a picker of picto buttons that closes when touched outside. It hands the chosen picto back
 * to the caller as a PICTO_NAME string extra with RESULT_OK and then finishes. An optional boolean
 * extra, isLacoste, decides whether the Lacoste button shows. Closing by an outside touch sets no
 * result, so the caller receives Android's default RESULT_CANCELED with no data.
 */
package com.daltetia.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daltetia.android.R;

public class ChoosePictoActivity extends Activity {

    /**
     * This field is null until ButterKnife.bind runs in onCreate.
     */
    @Bind(R.id.pictoLacoste)
    ImageButton pictoLacoste;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_picto);
        setFinishOnTouchOutside(true);
        // Binding must come after setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        // With no extras at all, the Lacoste button keeps the visibility the layout gives it.
        if (getIntent().getExtras() != null){
            // getBoolean returns false for a missing key, so extras without isLacoste also hide
            // the button.
            if(!getIntent().getExtras().getBoolean("isLacoste")){
                pictoLacoste.setVisibility(View.GONE);
            } else{
                pictoLacoste.setVisibility(View.VISIBLE);
            }
        }
    }

    @OnClick(R.id.pictoLacoste)
    public void chooseLacoste() {
        // For example, tapping the Lacoste button returns an intent whose PICTO_NAME is "LACOSTE".
        Intent returnIntent = new Intent();
        returnIntent.putExtra("PICTO_NAME","LACOSTE");
        // The result is set before finish so that it travels back to the caller when the activity
        // closes.
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    @OnClick(R.id.pictoKey)
    public void chooseKey() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("PICTO_NAME","KEY");
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    @OnClick(R.id.pictoPet)
    public void choosePet() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("PICTO_NAME","PET");
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    @OnClick(R.id.pictoWallet)
    public void chooseWallet() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("PICTO_NAME","WALLET");
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    @OnClick(R.id.pictoSuitcase)
    public void chooseSuitcase() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("PICTO_NAME","SUITCASE");
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    @OnClick(R.id.pictoCar)
    public void chooseCar() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("PICTO_NAME","CAR");
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    @OnClick(R.id.pictoBag)
    public void chooseBag() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("PICTO_NAME","BAG");
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    @OnClick(R.id.pictoBike)
    public void chooseBike() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("PICTO_NAME","BIKE");
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    @OnClick(R.id.pictoLaptop)
    public void chooseLaptop() {
        // Each choose method differs only in the PICTO_NAME value it returns, here "LAPTOP".
        Intent returnIntent = new Intent();
        returnIntent.putExtra("PICTO_NAME","LAPTOP");
        setResult(RESULT_OK,returnIntent);
        finish();
    }
}
