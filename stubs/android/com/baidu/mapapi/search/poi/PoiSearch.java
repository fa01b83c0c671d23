/*
 * Stand-in for the Baidu map SDK's PoiSearch (com.baidu.mapapi.search.poi): Baidu's place search
 * cannot be reached from here, so it searches a small fixed list of places instead (by name or
 * address, within the city when one is given) and answers on the main thread as the SDK does.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PoiSearch {
    private static final List<PoiInfo> PLACES = Arrays.asList(
            new PoiInfo("望京SOHO", "北京市朝阳区望京街10号", "北京市", "北京市", "朝阳区", 39.99612, 116.48052),
            new PoiInfo("望京花园", "北京市朝阳区望京花园东区", "北京市", "北京市", "朝阳区", 40.00018, 116.47366),
            new PoiInfo("融科望京中心", "北京市朝阳区阜通东大街6号", "北京市", "北京市", "朝阳区", 39.99351, 116.47713),
            new PoiInfo("方恒国际中心", "北京市朝阳区阜通东大街6号院", "北京市", "北京市", "朝阳区", 39.99190, 116.47925),
            new PoiInfo("三里屯太古里", "北京市朝阳区三里屯路19号", "北京市", "北京市", "朝阳区", 39.93494, 116.45472),
            new PoiInfo("中关村广场", "北京市海淀区中关村大街15号", "北京市", "北京市", "海淀区", 39.98342, 116.31462),
            new PoiInfo("人民广场", "上海市黄浦区人民大道120号", "上海市", "上海市", "黄浦区", 31.23136, 121.47004),
            new PoiInfo("陆家嘴中心", "上海市浦东新区陆家嘴环路", "上海市", "上海市", "浦东新区", 31.23891, 121.50232));
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() { return new PoiSearch(); }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) { this.listener = listener; }

    public boolean searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo p : PLACES) {
            boolean inCity = option.city.isEmpty() || p.city.startsWith(option.city);
            if (inCity && !option.keyword.isEmpty() && (p.name.contains(option.keyword) || p.address.contains(option.keyword))) found.add(p);
        }
        handler.post(() -> {
            if (listener != null) listener.onGetPoiResult(new PoiResult(found));
        });
        return true;
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
