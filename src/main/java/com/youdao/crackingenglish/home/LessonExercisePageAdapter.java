/*
 * Feeds a ViewPager with one exercise page per UserLessonExercises item, each inflated from a
 * layout and told its position and the total page count. The data lives in an internal list copy,
 * and every page is reported as changed, so a reload rebuilds all pages.
 */
package com.youdao.crackingenglish.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.model.lesson.UserLessonExercises;
import com.youdao.crackingenglish.widget.LessonExercisePageView;

import java.util.ArrayList;
import java.util.List;

public class LessonExercisePageAdapter extends PagerAdapter {

    private List<UserLessonExercises> data = new ArrayList<>();
    private LayoutInflater inflater;

    public LessonExercisePageAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list contents with a copy of the argument; a null argument makes addAll throw.
     * The pager is not notified here, so callers follow this with notifyDataSetChanged.
     */
    public void setData(List<UserLessonExercises> data) {
        this.data.clear();
        this.data.addAll(data);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        UserLessonExercises tmpData = data.get(position);
        // Inflated without attaching, so the explicit addView below is the only place the page
        // joins the container.
        LessonExercisePageView pageView = (LessonExercisePageView) inflater.inflate(R.layout.view_lesson_exercise_page, container, false);
        container.addView(pageView);
        pageView.setData(tmpData, position, data.size());
        return pageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager destroy and re-instantiate every page after
        // notifyDataSetChanged, so pages show the new list.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page view itself is the key returned by instantiateItem, so an identity comparison
        // is enough.
        return view == object;
    }
}
