/*
 * Binds a list of User objects to list rows. getView inflates a fresh friends_item row for each
 * position, puts the user's name in its text view, and shows or hides the icon from the user's
 * flag. The list given to the constructor is passed to ArrayAdapter and also kept, so getUsers
 * returns that same list.
 */
package dranovio.reznic.net.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dranovio.reznic.net.R;
import dranovio.reznic.net.objects.User;

import java.util.List;

public class FriendsAdapter extends ArrayAdapter<User>{


	private LayoutInflater inflater;	
	private List<User> users;
	
	public FriendsAdapter(Context context, int textViewResourceId, List<User> users) {
		super(context, textViewResourceId, users);
		this.users = users;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public List<User> getUsers(){
		return users;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so a new row is inflated on every call. attachToRoot is false so
		// that the list itself attaches the row.
		View view = inflater.inflate(R.layout.friends_item, parent, false);

		TextView textView = view.findViewById(R.id.profile_item_text);
		
		User user = users.get(position);
		textView.setText(user.getName());
			
		ImageView typeImage = view.findViewById(R.id.profile_item_icon);
		if(user.isShowIcon()){
			typeImage.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the icon's space, so the name stays in the same
			// place whether or not the icon shows.
			typeImage.setVisibility(View.INVISIBLE);
		}
		return view;
	}
}
