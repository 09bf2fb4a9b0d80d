/*
 * A pager page holding one image view. newInstance puts the background colour resource, image URL,
 * gallery list and title into the fragment arguments. onCreateView reads them back to load the
 * image with Picasso, and opens ActGallery with the full list when the image is tapped.
 */
package com.mivanix.wp.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.mivanix.wp.R;
import com.mivanix.wp.act.ActGallery;
import com.mivanix.wp.data.Post;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the post's image pager. Tapping the image opens ActGallery with all of the post's
 * gallery images and the post title.
 */
public class ImageFragment extends Fragment {
    private static final String KEY_COLOR = "color";
    private static final String KEY_URL = "url";
    private static final String KEY_IMAGES = "images";
    private static final String KEY_TITLE = "title";

    /**
     * Values go into arguments rather than fields, so they survive when the system recreates the
     * fragment. images must not be null, because copying it into an ArrayList throws on null.
     */
    public static Fragment newInstance(int colorRes, String url, List<String> images, String title) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_COLOR, colorRes);
        args.putString(KEY_URL, url);
        // The copy gives the bundle the ArrayList type it requires, whatever List implementation
        // the caller passes.
        args.putStringArrayList(KEY_IMAGES, new ArrayList<>(images));
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        ImageView imageView = (ImageView) inflater.inflate(R.layout.fragment_image, container, false);
        // args holds a colour resource id, which is resolved to a colour here; passing a colour
        // value directly would fail the lookup.
        imageView.setBackgroundColor(getResources().getColor(args.getInt(KEY_COLOR)));
        try {
            // Any exception while starting the load hides the image but keeps its space, since
            // INVISIBLE, unlike GONE, still takes part in layout.
            Picasso.with(getActivity()).load(Post.prepareUrl(args.getString(KEY_URL))).into(imageView);
        } catch (Exception e) {
            imageView.setVisibility(View.INVISIBLE);
        }
        // The tap handler is attached even when the image was hidden, so tapping that area still
        // opens the gallery.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ActGallery.class);
                // The gallery receives the post's whole image list and title, not just this page's
                // URL.
                intent.putStringArrayListExtra("images", args.getStringArrayList(KEY_IMAGES));
                intent.putExtra("title", args.getString(KEY_TITLE));
                startActivity(intent);
            }
        });
        return imageView;
    }
}
