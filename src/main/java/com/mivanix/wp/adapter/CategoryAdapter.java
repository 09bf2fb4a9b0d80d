/*
 * Fills each row of the category list from the shared list, reusing inflated rows through a holder
 * kept in the view's tag. Each time a row is bound, it opens the category database, asks whether
 * that row's category has children, and closes the database again before setting the indicator.
 * The text font comes from the app settings and the icon font from the assets. Both are loaded
 * once in the constructor and shared by every row.
 */
package com.mivanix.wp.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.data.Category;
import com.mivanix.wp.data.CategoryDatabase;

import java.util.List;

/**
 * Lists categories with an indicator. Categories with sub-categories get an icon-font glyph; the
 * others get a "select" label.
 */
public class CategoryAdapter extends ArrayAdapter<Category> {

    Context context;
    LayoutInflater inflater;
    List<Category> categories;

    Typeface typeface;
    Typeface iconTypeface;

    /**
     * Holder for the row being bound. Each getView call overwrites it, so it refers to the current
     * row only during that call.
     */
    CategoryViewHolder holder;

    static class CategoryViewHolder {
        TextView title;
        TextView indicator;
        /**
         * Text colours of the indicator as the layout defines them.
         */
        ColorStateList indicatorColor;
    }

    public CategoryAdapter(Context context, int resource, List<Category> objects) {
        super(context, resource, objects);
        this.context = context;
        this.categories = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AppSettings settings = new AppSettings(context);
        typeface = settings.getTypeface();
        // Loaded once per adapter, not once per row.
        iconTypeface = Typeface.createFromAsset(context.getAssets(), "font/fontawesome-webfont.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_cat, null);
            holder = new CategoryViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.textView_cat_title);
            holder.indicator = (TextView) convertView.findViewById(R.id.textView_indicator);
            // Read straight after inflation, before either branch below calls setTextColor, so the
            // layout's own colour is captured. On a recycled row the saved value comes back
            // through the tag.
            holder.indicatorColor = holder.indicator.getTextColors();

            holder.title.setTypeface(typeface);
            // Keeping the holder in the tag lets later calls for this view skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else holder = (CategoryViewHolder) convertView.getTag();

        // A database is opened, queried by the id of the category at this position, and closed
        // again each time a row is bound.
        CategoryDatabase database = new CategoryDatabase(context);
        database.open();
        boolean hasChildren = database.hasChildren(categories.get(position).getId());
        database.close();

        // Both branches set the typeface and text colour because a recycled row may come from the
        // other state. The branch for a category with sub-categories takes back the colour the row
        // was inflated with.
        if (hasChildren) {
            holder.indicator.setTypeface(iconTypeface);
            holder.indicator.setTextColor(holder.indicatorColor);
            holder.indicator.setText(context.getString(R.string.fa_angle_double_left));
        } else {
            holder.indicator.setTypeface(typeface);
            holder.indicator.setText(R.string.select);
            holder.indicator.setTextColor(context.getResources().getColor(R.color.fab_material_red_900));
        }


        // Set after the indicator so both parts of a recycled row reflect the current position.
        holder.title.setText(categories.get(position).getTitle());
        return convertView;
    }
}
