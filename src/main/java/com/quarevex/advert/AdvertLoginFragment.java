/*
 * Shows one advertisement image in a fragment; Glide loads it from a URL set beforehand.
 */
package com.quarevex.advert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caldatix.widget.BaseFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ln.datangwulian.R;

public class AdvertLoginFragment extends BaseFragment {
    private ImageView ivAdvert;
    private String imageUrl;

    @Override
    public void initData() {

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advert, container, false);
        ivAdvert = (ImageView) view.findViewById(R.id.fragment_advert_imageview);
        // Uses the URL held at this moment, so setImageUrl must be called before the view is
        // created; a later call does not reload the image.
        Glide.with(getActivity())
                .load(imageUrl)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(ivAdvert);
        return view;
    }

    @Override
    public void initWidget(View root) {

    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
