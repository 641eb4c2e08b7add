/*
 * Shows bike brands fetched from the server, sorted A–Z by English name, with a letter index
 * column that jumps the brand list, and returns the chosen brand to the previous screen. onLoad
 * reads the "other" argument, binds views, wires listeners and sends the request. onTaskEvent
 * parses the reply, sorts it and caches it in preferences, and only then does initBrandList build
 * both adapters. The listeners and adapters share the brands list and selectedBrand. When "other"
 * is set, an extra last entry opens a dialog whose typed name is written into that entry before it
 * is returned.
 */
package com.melravex.bicycle.view.person.devicemgr;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hd.hdframe.base.BaseFragment;
import com.hd.hdframe.model.TaskEntity;
import com.melravex.bicycle.MainActivity;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.ResultUtil;
import com.melravex.bicycle.entity.person.ter.BrandEntity;
import com.melravex.bicycle.util.AppConstants;
import com.melravex.bicycle.util.CrashReporter;
import com.melravex.bicycle.util.JsonUtils;
import com.melravex.bicycle.util.PrefUtil;
import com.melravex.bicycle.util.ToastUtil;
import com.melravex.bicycle.view.custom.dialog.ConfirmDialog2;
import com.melravex.bicycle.view.custom.dialog.ConfirmListener;

import java.util.ArrayList;
import java.util.Locale;

/** 选择品牌 */
public class BrandSelectFragment extends BaseFragment
{
    /**titlebar back */
    private TextView backButton;
    /**titlebar keep */
    private TextView keepButton;
    /**品牌列表 */
    private ListView brandList;
    /**索引列表 */
    private ListView letterList;
    /**品牌列表适配器 */
    private BrandAdapter brandAdapter;
    /**索引字母适配器 */
    private LetterAdapter letterAdapter;
    /**品牌集合 */
    private ArrayList<BrandEntity> brands;
    /** 字母集合*/
    private String[] letters =
        {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z"};
    /**索引字母的高度 */
    private int letterCellHeight;
    /**索引文字的大小 */
    private int letterTextSize;
    /**当前选择的品牌 */
    private BrandEntity selectedBrand;
    /**是否可以自定义品牌 */
    private boolean otherMode;
    
    /**
     * Only inflates the layout; views are looked up later in onLoad through getView().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.ft_select_brand, container, false);
    }
    
    /**
     * <绑定控件>
     * 
     * @param view
     */
    private void bindViews(View view)
    {
        backButton = (TextView)view.findViewById(R.id.tv_selectBrand_back);
        keepButton = (TextView)view.findViewById(R.id.tv_selectBrand_keep);
        brandList = (ListView)view.findViewById(R.id.lv_selectBrand_brands);
        // bindViews must run before setListeners, which attaches listeners to these fields.
        letterList = (ListView)view.findViewById(R.id.lv_selectBrand_selIndex);
        //透明的选择背景
        letterList.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }
    
    @Override
    public void onLoad()
    {
        try
        {
            // A missing bundle or a false "other" flag leaves otherMode false, so no custom entry
            // is appended later.
            if (getArguments() != null)
            {
                if (getArguments().getBoolean("other"))
                {
                    otherMode = true;
                }
            }
            
            // Order matters: views are bound, listeners attached, then the request is sent; the
            // adapters are created only when the reply arrives.
            bindViews(getView());
            
            setListeners();
            
            //请求品牌信息
            requestBrands();
        }
        catch (Exception e)
        {
            // Setup failures, including the MainActivity cast in requestBrands, are reported and
            // swallowed, leaving the screen partly initialised.
            CrashReporter.reportException(e);
        }
    }
    
    /**
     * <注册监听>
     */
    private void setListeners()
    {
        //左上角返回
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A null result tells the previous screen that nothing was chosen.
                backWithResult(BrandSelectFragment.this, null, R.anim.slide_out_right);
            }
        });
        
        //右上角保存按钮
        keepButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Saving with no selection shows a toast and keeps the user on this screen.
                if (selectedBrand == null)
                {
                    ToastUtil.showToast(getActivity(),
                        getResources().getString(R.string.not_any_select));
                    return;
                }
                backWithResult(BrandSelectFragment.this, selectedBrand, R.anim.slide_out_right);
            }
        });
        
        // 注册list监听
        brandList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The custom entry is recognised by two tests: it is the last item and its Chinese
                // name equals R.string.other. initBrandList appends it after sorting, so it stays
                // last.
                if (position == brands.size() - 1
                    && brands.get(position).getBrandNameZh().equals(
                        getResources().getString(R.string.other)))
                {//自定义品牌
                    showCustomBrandDialog();
                }
                else
                {//选择品牌
                    // Redrawing the list moves the tick, because BrandAdapter compares each row
                    // with selectedBrand.
                    selectedBrand = brandAdapter.getBrand(position);
                    brandAdapter.notifyDataSetChanged();
                }
            }
        });
        
        // 注册索引监听
        letterList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Index rows map one to one onto the letters array, because LetterAdapter's count
                // is letters.length.
                scrollToLetter(letters[position]);
            }
        });
    }
    
    /**
     * <初始化列表>
     */
    private void initBrandList()
    {
        if (otherMode)
        {
            // The custom entry has an empty English name, so scrollToLetter never lands on it and
            // BrandAdapter shows no letter header for it.
            brands.add(new BrandEntity(0, getResources().getString(R.string.other), ""));
        }
        
        // The adapter reads the brands field directly, so its row count follows that list.
        brandAdapter = new BrandAdapter();
        brandList.setAdapter(brandAdapter);
        
        initLetterList();
    }
    
    /**
     * 字母索引列表适配器
     */
    private class LetterAdapter extends BaseAdapter
    {
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        @Override
        public Object getItem(int position)
        {
            return getLetter(position);
        }
        
        @Override
        public int getCount()
        {
            return letters.length;
        }
        
        public String getLetter(int position)
        {
            return letters[position];
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            TextView tv = null;
            
            // Inflation and text size happen only for new rows; a recycled row already has its
            // size, and its TextView is kept in the tag.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_textvieew, parent, false);
                tv = (TextView)convertView.findViewById(R.id.tv);
                tv.setTextSize(letterTextSize);
                
                convertView.setTag(tv);
            }
            else
            {
                tv = (TextView)convertView.getTag();
            }
            
            tv.setText(getLetter(position));
            
            return convertView;
        }
    }
    
    /**
     * <初始滑动字母索引列表>
     */
    private void initLetterList()
    {
        // 根据letters数量平分
        letterCellHeight = getResources().getDisplayMetrics().heightPixels / letters.length;
        // 最大不能超过16
        letterTextSize = letterCellHeight <= 16 ? letterCellHeight - 1 : 16;
        //设置字母列表适配器
        letterAdapter = new LetterAdapter();
        // Each index cell gets the screen height divided by 26. For example, 1920 px gives 73, so
        // the text size is capped at 16; 390 px gives 15, so the size is 14. setTextSize treats
        // this number as sp.
        letterList.setAdapter(letterAdapter);
    }
    
    /**
     * <滚动滑动到相关字母>
     * 
     * @param letter 需要滑到的字母(A ~ Z)
     */
    private void scrollToLetter(String letter)
    {
        // brands is null until the reply arrives, so index taps before then do nothing.
        if (brands == null)
        {
            return;
        }
        
        // Picks the first brand whose English name starts with the letter in either case. If no
        // brand starts with that letter (for example Q), the list does not move.
        for (int i = 0; i < brands.size(); i++)
        {
            if (startsWithLetter(brands.get(i).getBrandNameEn(), letter))
            {
                brandList.setSelection(i);
                break;
            }
        }
    }
    
    /**
     * <排序列表>对返回的数据进行排序
     * 
     * @param dataList 数据列表
     * @return 返回已排序的列表
     */
    private ArrayList<BrandEntity> sortBrands(ArrayList<BrandEntity> dataList)
    {
        // Works as a bucket pass: for each of the 26 letters it scans the whole input, so it costs
        // 26×n. Server order is kept within a letter. Names that are empty or start with anything
        // other than A–Z are dropped. For example, ["bmx","Apex","9x"] becomes ["Apex","bmx"].
        ArrayList<BrandEntity> list = new ArrayList<BrandEntity>();
        
        for (String letter : letters)
        {
            for (BrandEntity brand : dataList)
            {
                if (startsWithLetter(brand.getBrandNameEn(), letter))
                {
                    list.add(brand);
                }
            }
        }
        
        return list;
    }
    
    /**
     * <自定义品牌>
     */
    private void showCustomBrandDialog()
    {
        final ConfirmDialog2 dialog = new ConfirmDialog2(getActivity());
        // 设置类型
        dialog.setContent("自定义品牌", "请输入车辆品牌名称", 30, "确定");
        // 传递事件回调
        dialog.setConfirmListener(new ConfirmListener()
        {
            @Override
            public void onConfirm()
            {
                // The dialog is hidden before the input is checked, so after blank input the user
                // must tap the custom entry again.
                dialog.hideDialog();
                
                String brandZh = dialog.getInputText().toString().trim();
                
                if (!ToastUtil.isEmpty(brandZh))
                {
                    // Overwrites the Chinese name of the last list entry in place. The returned
                    // brand is that entry, with id 0 and an empty English name.
                    selectedBrand = brands.get(brands.size() - 1);
                    selectedBrand.setBrandNameZh(brandZh);
                    
                    backWithResult(BrandSelectFragment.this, selectedBrand, R.anim.slide_out_right);
                }
                else
                {
                    ToastUtil.showToast(getActivity(), "请输入车辆品牌名称");
                }
            }
            
            @Override
            public void onCancel()
            {
                dialog.hideDialog();
                
                // Cancelling closes the whole fragment with a null result, not just the dialog.
                backWithResult(BrandSelectFragment.this, null, R.anim.slide_out_right);
            }
        });
    }
    
    /**
     * 品牌列表适配器
     */
    private class BrandAdapter extends BaseAdapter
    {
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        @Override
        public Object getItem(int position)
        {
            return getBrand(position);
        }
        
        @Override
        public int getCount()
        {
            // Requires brands to be non-null; the adapter is only created after a non-empty reply.
            return brands.size();
        }
        
        public BrandEntity getBrand(int position)
        {
            return brands.get(position);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            BrandViewHolder holder = null;
            
            // Standard holder reuse: views are looked up once per inflated row and kept in its
            // tag.
            if (convertView == null)
            {
                holder = new BrandViewHolder();
                convertView =
                    LayoutInflater.from(getActivity()).inflate(R.layout.item_select_brand, parent, false);
                holder.typeText = (TextView)convertView.findViewById(R.id.tv_selectBrand_type);
                holder.brandText = (TextView)convertView.findViewById(R.id.tv_selectBrand_brand);
                holder.stateView = convertView.findViewById(R.id.iv_selectBrand_selState);
                holder.itemView = convertView.findViewById(R.id.ll_selectBrand_item);
                convertView.setTag(holder);
            }
            else
            {
                holder = (BrandViewHolder)convertView.getTag();
            }
            
            BrandEntity brand = getBrand(position);
            // English and Chinese names are joined with no separator.
            holder.brandText.setText(brand.getBrandNameEn() + brand.getBrandNameZh());
            
            // 前面有同字母的，就隐藏部分内容
            if (ToastUtil.isEmpty(brand.getBrandNameEn())
                || (position > 0 && startsWithLetter(brand.getBrandNameEn(),
                    getBrand(position - 1).getBrandNameEn())))
            {
                // The letter header is hidden when the English name is empty, or when the previous
                // row's English name starts with the same letter in either case. Only the first
                // brand of each letter shows it; for example, for "Apex" then "avid", avid's
                // header is hidden.
                holder.typeText.setVisibility(View.GONE);
            }
            else
            {
                // The header shows the name's first character, upper-cased with the English
                // locale.
                holder.typeText.setVisibility(View.VISIBLE);
                // 使用首字母大写组合
                holder.typeText.setText(brand.getBrandNameEn().substring(0, 1).toUpperCase(Locale.ENGLISH));
            }
            
            // Both branches set visibility and selection, because a recycled row would otherwise
            // keep the previous row's tick.
            if (getBrand(position).equals(selectedBrand))
            {
                holder.stateView.setVisibility(View.VISIBLE);
                holder.itemView.setSelected(true);
            }
            else
            {
                holder.stateView.setVisibility(View.GONE);
                holder.itemView.setSelected(false);
            }
            
            return convertView;
        }
    }
    
    /**
     * 品牌列表项容器
     */
    private class BrandViewHolder
    {
        /**具体车辆品牌 */
        private TextView brandText;
        /**首字母 */
        private TextView typeText;
        /**选择状态 */
        private View stateView;
        /**选择区域 */
        private View itemView;
    }
    
    /**
     * <判断首字母是否一致>
     * 
     * @param str 字符串
     * @param letter 某个字母
     * @return 都不为空，并且首字母相等时返回true；否则返回false
     */
    private boolean startsWithLetter(String str, String letter)
    {
        // An empty or null string or letter never matches.
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(letter))
        {
            return false;
        }
        
        // Only the first character of letter is compared, in lower and upper case, so ("bmx", "B")
        // and ("Bmx", "bike") both return true.
        String let = letter.substring(0, 1);
        
        return str.startsWith(let.toLowerCase(Locale.ENGLISH))
            || str.startsWith(let.toUpperCase(Locale.ENGLISH));
    }
    
    /**
     * <获取品牌列表>
     */
    private void requestBrands()
    {
        // The reply comes back to onTaskEvent; the "getBikeBrand" tag is not checked there.
        String url = AppConstants.SERVER_URL + "/app/system/findBrands.do";
        TaskEntity task = new TaskEntity(url, getTaskContext(), null, "getBikeBrand");
        task.setHttpType(1);
        ((MainActivity) getActivity()).showLoading(getResources().getString(R.string.loadingData));
        startTask(task);
    }
    
    @Override
    public void onTaskEvent(String tag, TaskEntity task)
    {
        try
        {
            final String result = task.getResult();
            
            if (ResultUtil.isSuccess((MainActivity) getActivity(), result, "更新失败"))
            {
                brands = JsonUtils.getJsonList(result, "result", BrandEntity.class);
                
                // An empty reply builds no adapters, so both lists stay empty.
                if (!brands.isEmpty())
                {
                    //对返回的列表进行排序
                    brands = sortBrands(brands);
                    // 将完整的内容保存起来，并设置请求时间
                    PrefUtil.putString(getActivity(), "bikeBrand", JsonUtils.toJson2(brands));
                    PrefUtil.putLong(getActivity(), "bike_brand_getTime", System.currentTimeMillis());
                    
                    initBrandList();
                }
            }
        }
        catch (Exception e)
        {
            // Parsing or cache failures are reported and leave the lists unbuilt.
            CrashReporter.reportException(e);
        }
    }
}
