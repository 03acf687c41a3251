/*
 * Supplies a ViewPager with one DialogueFragment per page, each built from all three section
 * objects and its page index. The page count is the conversations of sections A and B plus two,
 * e.g. 4 + 3 + 2 = 9 pages.
 */
package com.youdao.cet.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.youdao.cet.fragment.DialogueFragment;
import com.youdao.cet.model.SectionAInfo;
import com.youdao.cet.model.SectionCInfo;

public class TrainAdapter extends FragmentPagerAdapter{
    private SectionAInfo sectionAInfo;
    private SectionAInfo sectionBInfo;
    private SectionCInfo sectionCInfo;
    public TrainAdapter(FragmentManager fm, SectionAInfo sectionAInfo,SectionAInfo sectionBInfo, SectionCInfo sectionCInfo) {
        super(fm);
        this.sectionAInfo = sectionAInfo;
        this.sectionBInfo = sectionBInfo;
        this.sectionCInfo = sectionCInfo;

    }

    @Override
    public Fragment getItem(int position) {
        // Pages differ only in the position passed along with the shared section data.
        return DialogueFragment.newInstance(sectionAInfo,sectionBInfo,sectionCInfo,position);
    }

    @Override
    public int getCount() {
        return sectionAInfo.getConversation().size() + sectionBInfo.getConversation().size() + 2;
    }
}
