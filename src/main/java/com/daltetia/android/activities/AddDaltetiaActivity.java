/*
 * First step of an add flow: it shows an animated hint and a continue button that opens
 * ScanActivity. An isLacoste intent extra switches the screen to an alternate logo, title and
 * images. The same flag is passed on to ScanActivity unchanged.
 */
package com.daltetia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daltetia.android.R;

public class AddDaltetiaActivity extends RequestPermissionBaseActivity {

	//region #Injected Views
	@Bind(R.id.buttonContinue) public Button      continueBtn;
	@Bind(R.id.toolbar) public Toolbar           tb;
	@Bind(R.id.right_icon) public ImageView      rightIcon;
	@Bind(R.id.middle_icon) public ImageView     middleIcon;
	@Bind(R.id.middle_text) public TextView      middleText;
	@Bind(R.id.hand) public ImageView            hand;
	@Bind(R.id.titleAddDaltetia) TextView         titleAddDaltetia;
	@Bind(R.id.trouseLacoste) ImageView          trouseLacoste;
	@Bind(R.id.cercularImage) ImageView          cercularImage;
	@BindDimen(R.dimen.translation_y) public float slideOffset;
	//endregion

	public boolean isLacoste = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_add_daltetia);

		ButterKnife.bind(this);

		this.setSupportActionBar(this.tb);
		this.middleIcon.setVisibility(View.VISIBLE);
		this.middleText.setVisibility(View.GONE);
		this.rightIcon.setVisibility(View.INVISIBLE);

		// The animation starts automatically. After a 500 ms delay it moves the hand up by slideOffset
		// pixels over 1000 ms.
		this.hand.animate().translationY(-this.slideOffset).setDuration(1000).setStartDelay(500);
		// Defaults to false when the starting intent lacks the extra, which keeps the layout's own
		// logo, title and images.
		this.isLacoste = this.getIntent().getBooleanExtra("isLacoste", false);
		if (this.isLacoste) {
			this.middleIcon.setImageResource(R.drawable.logo_lacoste);
			// Sets the title from a fixed string rather than a resource, so this text does not
			// change with the device language.
			this.titleAddDaltetia.setText("AJOUTER UN TRACEUR\n PARTENAIRE");
			this.trouseLacoste.setVisibility(View.VISIBLE);
			// Context.getDrawable(int) needs API level 21 or newer.
			this.cercularImage.setImageDrawable(this.getDrawable(R.drawable.pairing_one));
		}


	}

	//region #Listeners

	@OnClick(R.id.buttonContinue)
	public void onContinueClick() {

		Intent scanActivity = new Intent(this, ScanActivity.class);
		// Forwards the same flag, so ScanActivity gets the same variant.
		scanActivity.putExtra("isLacoste", AddDaltetiaActivity.this.isLacoste);
		this.startActivity(scanActivity);
		// Finishing removes this screen from the back stack, so going back from ScanActivity skips
		// it.
		this.finish();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}
	//endregion

	@OnClick(R.id.left_icon)
	public void onBackClick() {

		this.finish();
	}

}
