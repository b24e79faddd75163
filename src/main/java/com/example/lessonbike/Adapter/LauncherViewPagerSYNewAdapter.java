/*
 * Feeds image pages to a ViewPager from a list of ad entries. setAdapterData must be called before
 * the pager asks for a count, since getCount reads the list it stores. Short lists are padded by
 * repeating entries, and each page inflates a layout and loads its image with Picasso.
 */
package com.example.lessonbike.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.example.lessonbike.Bean.etAdsBean;
import com.example.lessonbike.R;
import com.example.lessonbike.Tool.CustomRoundAngleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LauncherViewPagerSYNewAdapter extends PagerAdapter {

    // Context object
    private Context mContext;

    /**
     * Holds only the page inflated most recently; each instantiateItem call overwrites it.
     */
    private View itemView;

    private List<etAdsBean.DataBean.AdListBean> pagesArrayList;

    public LauncherViewPagerSYNewAdapter(Context context) {
        mContext = context;


    }

    /**
     * Keeps the caller's list itself, so the padding below also grows the caller's list.
     */
    public void setAdapterData(List<etAdsBean.DataBean.AdListBean> arrayList) {
        pagesArrayList = arrayList;


        if (pagesArrayList.size() < 1) {
            Toast.makeText(mContext, "ViewPager item size=0", Toast.LENGTH_LONG).show();
        } else {

            // 页数过少时复制已有页面补足
            if (pagesArrayList.size() < 2) {
                // One entry becomes four copies of that entry.
                pagesArrayList.add(pagesArrayList.get(0));
                pagesArrayList.add(pagesArrayList.get(0));
                pagesArrayList.add(pagesArrayList.get(0));
            } else if (pagesArrayList.size() < 3) {
                // Two entries A, B become A, B, A, B, four pages in all.
                pagesArrayList.add(pagesArrayList.get(0));
                pagesArrayList.add(pagesArrayList.get(1));

            }

        }


        System.out.println("-----> PagerAdapter中item的个数=" + pagesArrayList.size());
    }


    @Override
    public int getCount() {
        return pagesArrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own root view, so the pager matches a view to an item by
        // identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (pagesArrayList.size() > 0) {

            itemView = LayoutInflater.from(mContext).inflate(R.layout.guide_pager_adapter, null);
            itemView.setFocusable(true);


            CustomRoundAngleImageView imageView = itemView.findViewById(R.id.imageView);

            // The index is reduced modulo the list size before the lookup; fit() scales the image
            // to the image view's bounds.
            Picasso.with(mContext).load(String.valueOf(pagesArrayList.get(position % pagesArrayList.size()).getPath())).fit().into(imageView);


            container.addView(itemView);
            return itemView;
        } else {
            return null;
        }
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object returned by instantiateItem is the page view, so it can be removed directly.
        container.removeView((View) object);
    }
}
