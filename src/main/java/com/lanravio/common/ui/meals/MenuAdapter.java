/*
 * Adapts a list of Menu objects to ListView rows that show a formatted day and date above the
 * menu's meal texts, one per line. Rows are recycled through a ViewHolder kept in the view tag, so
 * each row view is inflated and looked up only once. setMeals replaces the whole list and redraws.
 */
package com.lanravio.common.ui.meals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanravio.common.R;
import com.lanravio.common.pojo.Meal;
import com.lanravio.common.pojo.Menu;

import java.util.List;
import java.util.Locale;

public class MenuAdapter extends BaseAdapter {

    private List<Menu> menus;
    private Activity activity;

    public MenuAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setMeals(List<Menu> menus) {
        this.menus = menus;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, as before setMeals is first called, counts as empty.
        return menus == null ? 0 : menus.size();
    }

    @Override
    public Menu getItem(int i) {
        return menus.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_meal, null);
            holder = new ViewHolder();
            holder.tvDate = convertView.findViewById(R.id.dateMeal);
            holder.tvMeal = convertView.findViewById(R.id.meal);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Menu menu = getItem(position);
        String date;

        // Under Finnish the day name comes from the days string array, indexed by Joda-Time's day
        // of week, 1 for Monday through 7 for Sunday, hence the minus one; elsewhere the EEEEE
        // pattern gives the full day name, so in English a Wednesday 5 March becomes "Wednesday
        // 05/03".
        if ("fi".equals(Locale.getDefault().getLanguage())) {
            String day = activity.getResources().getStringArray(R.array.days)[menu.getDate().getDayOfWeek() - 1];
            date = day + menu.getDate().toString(" dd/MM");
        } else {
            date = menu.getDate().toString("EEEEE dd/MM");
        }
        StringBuilder dateText = new StringBuilder(date);
        // Upper-cases the first character so a day name given in lower case still starts with a
        // capital.
        dateText.setCharAt(0, Character.toUpperCase(date.charAt(0)));
        holder.tvDate.setText(dateText.toString());
        StringBuilder mealText = new StringBuilder();
        for (int i = 0; i < menu.getMeals().size(); i++) {
            Meal meal = menu.getMeals().get(i);
            mealText.append(meal.getText());
            // The newline goes only between meals, so three meals give two line breaks and no
            // trailing one.
            if (i < menu.getMeals().size() - 1) {
                mealText.append("\n");
            }
        }
        holder.tvMeal.setText(mealText.toString());
        return convertView;
    }

    static class ViewHolder {
        TextView tvDate, tvMeal;
    }
}
