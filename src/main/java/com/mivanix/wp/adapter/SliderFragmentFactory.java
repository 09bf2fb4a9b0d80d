/*
 * Creates slider page fragments whose image, title, link and type travel in the arguments Bundle.
 * onCreateView reads these values back to fill the slide. On a tap, it builds a Banner2 from the
 * same values and hands it to ActMain.openSectionItem. The type string serves both as text and,
 * parsed, as the numeric section type.
 */
package com.mivanix.wp.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.act.ActMain;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.data.Post;
import com.mivanix.wp.model.Banner2;
import com.squareup.picasso.Picasso;

/**
 * Slides of the header slider: the slide's image with its title; a tap opens what the slide links
 * to, as a main-page section does (type 1 a post, 2 a category, 3 a web page).
 */
public class SliderFragmentFactory {

    public static Fragment create(String image, String title, String link, String type) {
        // The values go into arguments rather than fields because the framework recreates
        // fragments through the no-argument constructor and restores only the Bundle.
        Bundle args = new Bundle();
        args.putString("image", image);
        args.putString("title", title);
        args.putString("link", link);
        args.putString("type", type);
        SlideFragment fragment = new SlideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static class SlideFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Final so the click listener below can read the same arguments.
            final Bundle args = getArguments();
            View view = inflater.inflate(R.layout.fragment_slider, container, false);
            ImageView img = (ImageView) view.findViewById(R.id.fragment_slider_img);
            TextView txt = (TextView) view.findViewById(R.id.fragment_slider_txt);
            txt.setTypeface(new AppSettings(getActivity()).getTypeface());
            txt.setText(args.getString("title"));
            // A blank or whitespace-only title removes the text view from the layout.
            txt.setVisibility(args.getString("title").trim().equals("") ? View.GONE : View.VISIBLE);
            try {
                // Uses Post.encodeUrl, not the prepareUrl the list adapters use. Only errors
                // thrown while building the request hide the image.
                Picasso.with(getActivity()).load(Post.encodeUrl(args.getString("image"))).into(img);
            } catch (Exception e) {
                img.setVisibility(View.INVISIBLE);
            }
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The type is passed both as given and parsed: " 2 " trims to 2. An empty
                        // or non-numeric type throws NumberFormatException before openSectionItem
                        // is reached.
                        ActMain.openSectionItem(getActivity(), new Banner2(args.getString("title"), args.getString("type"),
                                args.getString("link"), Integer.parseInt(args.getString("type").trim()), args.getString("image"), 0));
                    } catch (NumberFormatException e) {
                        // a slide without a link type opens nothing
                    }
                }
            });
            return view;
        }
    }
}
