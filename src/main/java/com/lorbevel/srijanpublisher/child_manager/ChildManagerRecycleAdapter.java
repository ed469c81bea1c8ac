/*
 * Binds a list of sibling records, each a string map, to RecyclerView cards that show a name and a
 * profile picture. onCreateViewHolder inflates a row and stores it in the shared itemView field.
 * The ViewHolder's field initializers then read that field to find their views, so each holder has
 * to be built right after the assignment. onBindViewHolder fills a holder from the map at the
 * bound position.
 */
package com.lorbevel.srijanpublisher.child_manager;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ChildManagerRecycleAdapter extends RecyclerView.Adapter<ChildManagerRecycleAdapter.ViewHolder>{

    private ArrayList<HashMap<String, String>> siblingHashList = new ArrayList<>();
    private Activity activity;
    private View itemView;
    private ImageLoader imageLoader;

    public ChildManagerRecycleAdapter(Activity activity, ArrayList<HashMap<String, String>> siblingHashList) {
        this.activity = activity;
        this.siblingHashList = siblingHashList;
    }

    @Override
    public ChildManagerRecycleAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The holder is built from this outer field, not from its constructor argument, so the
        // assignment has to come before the ViewHolder is constructed.
        itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.child_sibling_rladapter, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(itemView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ChildManagerRecycleAdapter.ViewHolder viewHolder, int i) {
        // A new loader is created on every bind and is shared only through the field.
        imageLoader = new ImageLoader(activity);

        viewHolder.sibling_name.setText(siblingHashList.get(i).get("name"));
        // The picture URL is BASEURL, then "/myprofile_images/", then the map's image_path value;
        // profile_monster is the placeholder image.
        imageLoader.DisplayImage(ConfigApp.BASEURL+"/myprofile_images/" + siblingHashList.get(i).get("image_path"), viewHolder.sibling_profile_pic, R.drawable.profile_monster, true);
    }

    @Override
    public int getItemCount() {
        return siblingHashList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * These initializers run during construction and read the adapter's itemView, which is the
         * row inflated just before.
         */
        private TextView sibling_name = (TextView) itemView.findViewById(R.id.sibling_name);
        private ImageView sibling_profile_pic = (ImageView) itemView.findViewById(R.id.sibling_profile_pic);

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
