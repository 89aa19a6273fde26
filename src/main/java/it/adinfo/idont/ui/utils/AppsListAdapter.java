package it.adinfo.idont.ui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import it.adinfo.idont.R;
import it.adinfo.idont.configuration.AppConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Expandable list with one group per app category and one child per app. It keeps its own
 * references to the data so views can be built from the map keys. It also stores each group's
 * collapsed state in that group's map.
 */
public class AppsListAdapter extends SimpleExpandableListAdapter
{
    private List<? extends List<? extends Map<String, ?>>> childData;

    private List<? extends Map<String, ?>> groupData;

    private Context context;

    /**
     * Constructor
     *
     * @param context              The context where the ExpandableListView associated to this SimpleExpandableListAdapter is running
     * @param groupData            A List of Maps. Each entry in the List corresponds to one group in the list. The Maps contain the data for each group, and should include all the entries specified in "groupFrom"
     * @param expandedGroupLayout  The layout file that defines the views for displaying an expanded group
     * @param collapsedGroupLayout The layout file that defines the views for displaying a collapsed group
     * @param groupFrom            A list containing the names of the entry Maps that are to be displayed for a group
     * @param groupTo              The corresponding views used to display the groupFrom data elements
     * @param childData            A List of Lists of Maps. Each entry in the outer List corresponds to a group, each entry in the inner Lists corresponds to a child in the group and each Map includes the data to be displayed for the child
     * @param childLayout          The layout file that defines the views for displaying the child entries
     * @param lastChildLayout      The layout file that defines the view for the last child of each group
     * @param childFrom            A list containing the names of the entry Maps that are to be displayed for a child
     * @param childTo              The corresponding views used to display the childFrom data elements
     */
    public AppsListAdapter(Context context,
                           List<? extends Map<String, ?>> groupData,
                           int expandedGroupLayout, int collapsedGroupLayout,
                           String[] groupFrom, int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData,
                           int childLayout,
                           int lastChildLayout,
                           String[] childFrom,
                           int[] childTo
                            )
    {
        super(context, groupData, expandedGroupLayout, collapsedGroupLayout, groupFrom, groupTo, childData, childLayout, lastChildLayout, childFrom, childTo);

        this.context = context;
        this.childData = childData;
        this.groupData = groupData;
    }

    /**
     * A fresh view is inflated on every call and convertView is ignored. The child map must hold
     * "title" and "usage" as String, "icon" as Drawable and "show_watch" as Integer.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        HashMap<String, Object> child = (HashMap<String, Object>)childData.get(groupPosition).get(childPosition);
        RelativeLayout appItemView = (RelativeLayout)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_app_item, null);

        TextView appTitle = (TextView)appItemView.findViewById(R.id.app_title);
        TextView appUsage = (TextView)appItemView.findViewById(R.id.app_usage);
        ImageView appUsageWatch = (ImageView)appItemView.findViewById(R.id.app_usage_watch);
        ImageView appIcon = (ImageView)appItemView.findViewById(R.id.app_icon);

        appTitle.setTypeface(AppConfiguration.getAppHelveticaBoldFont(context));
        appUsage.setTypeface(AppConfiguration.getAppHelveticaFont(context));

        appTitle.setText((String)child.get("title"));
        appUsage.setText((String)child.get("usage"));

        appIcon.setImageDrawable((Drawable)child.get("icon"));

        if(((Integer)child.get("show_watch")) > 0)
        {
            appUsageWatch.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE rather than GONE keeps the space, so rows line up whether or not the watch
            // shows.
            appUsageWatch.setVisibility(View.INVISIBLE);
        }

        return appItemView;
    }

    /**
     * The group map must hold "name" as String and "id" as Integer. "collapsed" is optional.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        HashMap<String, Object> group = (HashMap<String, Object>)groupData.get(groupPosition);
        RelativeLayout appCategoryView = (RelativeLayout)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_app_category, null);

        TextView categoryNameText = (TextView)appCategoryView.findViewById(R.id.category_name);
        categoryNameText.setTypeface(AppConfiguration.getAppUbuntuBoldFont(context));
        categoryNameText.setText(((String)group.get("name")).toUpperCase());

        ImageView categoryIcon = (ImageView)appCategoryView.findViewById(R.id.category_icon);
        int categoryId = (Integer)group.get("id");
        // The icon is read from a file whose path is built from the category id as a string.
        categoryIcon.setImageURI(Uri.parse(AppConfiguration.getIconForCategory(context, categoryId + "").getAbsolutePath()));

        ImageView categoryArrow = (ImageView)appCategoryView.findViewById(R.id.category_arrow);

        // A missing "collapsed" key counts as collapsed, which covers groups never expanded.
        // Collapsed groups show the reversed arrow.
        if(!group.containsKey("collapsed") || (Boolean)group.get("collapsed"))
        {
            categoryArrow.setImageResource(R.drawable.category_group_icon_reverse);
        }
        else
        {
            categoryArrow.setImageResource(R.drawable.category_group_icon);
        }

        return appCategoryView;
    }

    /**
     * The state is written into the shared group map, so group maps must be mutable HashMaps.
     * notifyDataSetChanged then makes getGroupView redraw the arrow.
     */
    @Override
    public void onGroupCollapsed(int groupPosition)
    {
        super.onGroupCollapsed(groupPosition);

        HashMap<String, Object> group = (HashMap<String, Object>)groupData.get(groupPosition);
        group.put("collapsed", true);

        notifyDataSetChanged();
    }

    @Override
    public void onGroupExpanded(int groupPosition)
    {
        super.onGroupExpanded(groupPosition);

        HashMap<String, Object> group = (HashMap<String, Object>)groupData.get(groupPosition);
        group.put("collapsed", false);

        notifyDataSetChanged();
    }
}
