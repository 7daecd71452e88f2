/*
 * Builds a send intent that carries the text as body and the app's label as subject, then opens a
 * chooser over it. When no app can take the intent, a short toast replaces the chooser.
 */
package framework.reznic.net.acra;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

/**
 * Sends a report as an e-mail through the user's mail app, with the app's name as subject.
 */
public class ACRAMailSender {
	private final Activity activity;

	public ACRAMailSender(Activity activity) {
		this.activity = activity;
	}

	public void send(String text) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// The rfc822 message type narrows the chooser to apps that handle e-mail.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
		emailIntent.putExtra(Intent.EXTRA_TEXT, text);
		try {
			activity.startActivity(Intent.createChooser(emailIntent, "Send email via..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
}
