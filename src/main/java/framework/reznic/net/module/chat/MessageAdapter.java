/*
 * Binds chat messages to rows of the message layout. Each row shows the sender and time of day
 * above the text, in blue for the device's own messages and black for others. Emoticon codes in
 * the text are drawn as images through getSmiledText. The font given to setFont is applied to both
 * text views each time a row is bound.
 */
package framework.reznic.net.module.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import framework.reznic.net.R;
import framework.reznic.net.utils.ConstantsAPI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageAdapter extends ArrayAdapter<MessageObject> {
	/**
	 * Kept for the layout inflater and for building image spans.
	 */
	private Context context;
	private Typeface font;

	public MessageAdapter(Context context, int textViewResourceId, List<MessageObject> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;

		// A recycled row is reused as is, so only a fresh one is inflated.
		if (row == null) { // Inflate if null
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.message, null);
		}

		MessageObject message = getItem(position); // Populate the view

		if (message != null) {
			TextView messageName = row.findViewById(R.id.message_name);
			TextView messageText = row.findViewById(R.id.message_text);
			// A message counts as the device's own when its sender name equals the device ID,
			// ignoring case.
			boolean isMine = ConstantsAPI.DEVICE_ID.equalsIgnoreCase(message.getName());
			if (messageName != null) {
				if (isMine)
					messageName.setTextColor(Color.BLUE);
				else
					messageName.setTextColor(Color.BLACK);
				messageName.setTypeface(font);

				// For example, sender abc at 14:05:09 shows as abc(14:05:09).
				messageName.setText(message.getName() + "(" + message.getStringDateTime() + ")");
			}
			if (messageText != null) {
				if (isMine)
					messageText.setTextColor(Color.BLUE);
				else
					messageText.setTextColor(Color.BLACK);

				messageText.setTypeface(font);
				messageText.setText(getSmiledText(context, message.getMessage()));
			}

		}

		return row;

	}

	/**
	 * Maps each text code to a drawable; several codes, such as the with-nose and no-nose forms,
	 * share one image.
	 */
	private static final HashMap<String, Integer> emoticons = new HashMap<String, Integer>();

	static {
		emoticons.put("O:-)", R.drawable.emo_im_angel);
		emoticons.put("0:-)", R.drawable.emo_im_angel);
		emoticons.put("B-)", R.drawable.emo_im_cool);
		emoticons.put(":\u2019-(", R.drawable.emo_im_crying);
		emoticons.put(":\u2019(", R.drawable.emo_im_crying);
		emoticons.put(":-!", R.drawable.emo_im_foot_in_mouth);
		emoticons.put(":-S", R.drawable.emo_im_foot_in_mouth);
		emoticons.put(":-)", R.drawable.emo_im_happy);
		emoticons.put(":)", R.drawable.emo_im_happy);
		emoticons.put(":-*", R.drawable.emo_im_kissing);
		emoticons.put(":*", R.drawable.emo_im_kissing);
		emoticons.put(":-D", R.drawable.emo_im_laughing);
		emoticons.put(":D", R.drawable.emo_im_laughing);
		emoticons.put(":-X", R.drawable.emo_im_lips_are_sealed);
		emoticons.put(":-$", R.drawable.emo_im_money_mouth);
		emoticons.put(":$", R.drawable.emo_im_embarrassed);
		emoticons.put(":-[", R.drawable.emo_im_embarrassed);
		emoticons.put(":-(", R.drawable.emo_im_sad);
		emoticons.put(":(", R.drawable.emo_im_sad);
		emoticons.put(":-O", R.drawable.emo_im_surprised);
		emoticons.put(":-o", R.drawable.emo_im_surprised);
		emoticons.put(":-P", R.drawable.emo_im_tongue_sticking_out);
		emoticons.put(":P", R.drawable.emo_im_tongue_sticking_out);
		emoticons.put(":-/", R.drawable.emo_im_undecided);
		emoticons.put(";-)", R.drawable.emo_im_winking);
		emoticons.put(";)", R.drawable.emo_im_winking);
		emoticons.put("o_O", R.drawable.emo_im_wtf);
		emoticons.put(":O", R.drawable.emo_im_yelling);
		emoticons.put(":@", R.drawable.emo_im_yelling);
	}

	/**
	 * Scans every index and compares the text there against each key in the map. On a match it
	 * lays an ImageSpan over those characters, so the text itself is unchanged. For example, in
	 * "hi :)" the match at index 3 spans 3 to 5 and scanning resumes after it.
	 */
	public static Spannable getSmiledText(Context context, String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		for (int i = 0; i < builder.length(); i++) {
			for (Map.Entry<String, Integer> entry : emoticons.entrySet()) {
				int length = entry.getKey().length();
				// Skips keys that would run past the end of the text.
				if (i + length <= builder.length()) {
					if (builder.subSequence(i, i + length).toString().equals(entry.getKey())) {
						builder.setSpan(new ImageSpan(context, entry.getValue()), i, i + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// Together with the loop's own increment, this moves i just past the
						// matched code, so a matched range is never searched again.
						i += length - 1;
						break;
					}
				}
			}
		}
		return builder;
	}
	
	public void setFont(Typeface font) {
		this.font = font;
	}

}
