/*
 * Lets the user photograph a snack with a camera app, shows the picture, and shares it with a
 * caption. The photo arrives in onActivityResult. onShareClicked compresses it to JPEG and hands
 * it to FacebookManager with this activity as listener, and a successful post closes the screen.
 */
package com.drarevan.littledebbie.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.drarevan.littledebbie.R;
import com.drarevan.littledebbie.managers.FacebookManager;
import com.facebook.Session;

import java.io.ByteArrayOutputStream;

/**
 * Takes a photo of a snack and shares it with a caption through FacebookManager.
 */
public class SnackSnapActivity extends BaseActivity implements FacebookManager.FacebookManagerListener {

	private static final int REQUEST_IMAGE_CAPTURE = 1;

	private ImageView photoImageView;
	private EditText captionEditText;
	private Bitmap photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topNavType = TopNavType.SHORT_TOP_NAV;
		setContentView(R.layout.activity_snack_snap);

		photoImageView = (ImageView) findViewById(R.id.snack_imageView);
		captionEditText = (EditText) findViewById(R.id.snack_caption_editText);
	}

	public void onTakePhotoClicked(View v) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera starts only when some app can handle the capture intent; otherwise the tap
		// does nothing.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
		}
	}

	public void onShareClicked(View v) {
		if (photo == null) {
			showToast(getResources().getString(R.string.snack_snap_no_photo));
			return;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		// The listener is set on the shared manager before posting, so that didPostSuccess comes
		// back to this activity.
		FacebookManager.getInstance().listener = this;
		FacebookManager.getInstance().postToFacebook(this, captionEditText.getText().toString(), bos.toByteArray());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook login comes back here too
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(this, requestCode, resultCode, data);
		}
		// Without EXTRA_OUTPUT the camera returns only a small thumbnail bitmap under the data
		// extra. That thumbnail is what gets shown and, at JPEG quality 90, shared.
		if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK && data != null) {
			photo = (Bitmap) data.getExtras().get("data");
			photoImageView.setImageBitmap(photo);
		}
	}

	@Override
	public void didPostSuccess() {
		finish();
	}
}
