/*
 * Fills a TextView with a temperature and a left-hand weather icon from a WeatherEntity,
 * preferring day values and falling back to night values when the day ones are empty.
 */
package com.melravex.bicycle.view.home.widget;

import android.content.Context;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.community.WeatherEntity;
import com.melravex.bicycle.util.ImageLoader;

public class WeatherIconHelper {


    /**
     * The weatherEntity getters must not return null, because equals is called on each of them.
     */
    public static void setWeatherIcon(Context ctx, TextView textView, WeatherEntity weatherEntity) {
        /**显示气温**/
        if (weatherEntity.getDayTemperature().equals("")) {
            // An empty day temperature falls back to night. If both are non-empty the day value
            // wins. For example, day "" and night "12" gives "12'C".
            textView.setText(weatherEntity.getNightTemperature() + "'C");
        } else if (weatherEntity.getNightTemperature().equals("")) {
            textView.setText(weatherEntity.getDayTemperature() + "'C");
        } else if (!weatherEntity.getNightTemperature().equals("") && !weatherEntity.getDayTemperature().equals("")) {
            textView.setText(weatherEntity.getDayTemperature() + "'C");
        }
        /**显示天气**/
        String dayOrNight = "";//适应天气提示
        // Uses the same day-first fallback as the temperature. If both are empty, the result is
        // the empty night value, no case matches, and the icon is left unchanged.
        if (weatherEntity.getDayWeather().equals("")) {
            dayOrNight = weatherEntity.getNightWeather();
        } else if (weatherEntity.getNightWeather().equals("")) {
            dayOrNight = weatherEntity.getDayWeather();
        } else if (!weatherEntity.getDayWeather().equals("") && !weatherEntity.getNightWeather().equals("")) {
            dayOrNight = weatherEntity.getDayWeather();
        }
        // Several codes share one drawable. Code "20" and any unlisted code set nothing, so a
        // previous icon stays on the view.
        switch (dayOrNight) {
            case "00":
                //晴
                textView.setCompoundDrawables(ImageLoader.getBoundedDrawable(ctx, R.drawable.ic_sunny), null, null, null);
                break;
            case "01":
                //多云
                textView.setCompoundDrawables(ImageLoader.getBoundedDrawable(ctx, R.drawable.ic_cloudy), null, null, null);
                break;
            case "02":
                //阴
                textView.setCompoundDrawables(ImageLoader.getBoundedDrawable(ctx, R.drawable.ic_overcast), null, null, null);
                break;
            case "03":
            case "07":
                //阵雨 小雨
                textView.setCompoundDrawables(ImageLoader.getBoundedDrawable(ctx, R.drawable.ic_lightrain), null, null, null);
                break;
            case "04":
                //雷阵雨
                textView.setCompoundDrawables(ImageLoader.getBoundedDrawable(ctx, R.drawable.ic_rainshower), null, null, null);
                break;
            case "05":
            case "06":
                //雷阵雨伴有冰雹 雨夹雪
                textView.setCompoundDrawables(ImageLoader.getBoundedDrawable(ctx, R.drawable.ic_hail), null, null, null);
                break;
            case "08":
            case "09":
            case "10":
            case "21":
            case "22":
            case "23":
                //大->特大->暴雨
                textView.setCompoundDrawables(ImageLoader.getBoundedDrawable(ctx, R.drawable.ic_rainfall), null, null, null);
                break;
            case "11":
            case "24":
            case "25":
                //大->特大->暴雨
                textView.setCompoundDrawables(ImageLoader.getBoundedDrawable(ctx, R.drawable.ic_rainfall), null, null, null);
                break;
            case "12":
                //特大暴雨
                textView.setCompoundDrawables(ImageLoader.getBoundedDrawable(ctx, R.drawable.ic_rainfall), null, null, null);
                break;
            case "16":
            case "13":
                //阵雪 大->特大->暴雪
                textView.setCompoundDrawables(ImageLoader.getBoundedDrawable(ctx, R.drawable.ic_snow), null, null, null);
                break;
            case "14":
            case "15":
            case "17":
            case "26":
            case "27":
            case "28":
                //大->特大->暴雪 雪 雪 中雪
                textView.setCompoundDrawables(ImageLoader.getBoundedDrawable(ctx, R.drawable.ic_snow), null, null, null);
                break;
            case "18":
            case "53":
                //雾 霾
                textView.setCompoundDrawables(ImageLoader.getBoundedDrawable(ctx, R.drawable.ic_fog), null, null, null);
                break;
            case "19":
                //冻雨
                textView.setCompoundDrawables(ImageLoader.getBoundedDrawable(ctx, R.drawable.ic_snow), null, null, null);
                break;
            case "20":
                //无图标
                break;
            default:
                break;
        }
    }
}
