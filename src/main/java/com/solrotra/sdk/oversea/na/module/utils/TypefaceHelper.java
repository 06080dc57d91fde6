/*
 * Holds one Typeface chosen through its Builder and applies it to TextViews. The Builder loads a
 * font from app assets or from a file path. build() copies whatever the last load call produced,
 * possibly null, into the helper, which never changes it afterwards. A static overload applies a
 * given typeface directly.
 */
package com.solrotra.sdk.oversea.na.module.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import java.io.File;

/**
 * 字体助手(工具类)
 */
public class TypefaceHelper {

    private Typeface mTypeface;

    private TypefaceHelper(Builder builder){
        mTypeface = builder.mmTypeface;
    }

    /**
     * 设置字体
     * @param tv  TextView
     */
    public void setTypeface(TextView tv){
        // A null view or a helper built without a font leaves the view untouched.
        if (tv != null && mTypeface != null){
            tv.setTypeface(mTypeface);
        }
    }

    /**
     * Unlike the instance method, this overload does no null check on the view.
     */
    public static void setTypeface(TextView tv,Typeface typeface){
        tv.setTypeface(typeface);
    }

    public static class Builder{

        private Typeface mmTypeface;

        public Builder() {
        }

        /**
         * 从assets加载
         *
         * @param context  上下文
         * @param assetsFileName 文件名
         */
        public Builder loadTypefaceFromAssets(Context context,String assetsFileName){
            if (TextUtils.isEmpty(assetsFileName)) {
                // An empty name clears any font loaded by an earlier call, so the last load call
                // on the builder always wins.
                mmTypeface = null;
                return this;
            }

            AssetManager assetManager = context.getAssets();
            mmTypeface = Typeface.createFromAsset(assetManager, assetsFileName);
            return this;
        }

        /**
         * 从文件加载
         *
         * @param filePath 文件名
         */
        public Builder loadTypefaceFromFile(String filePath){
            if (TextUtils.isEmpty(filePath)) {
                mmTypeface = null;
                return this;
            }

            File file = new File(filePath);
            // A missing file yields null rather than calling createFromFile on it.
            if (file.exists()) {
                mmTypeface = Typeface.createFromFile(file);
            } else { // 文件不存在
                mmTypeface = null;
            }
            return this;
        }

        /**
         *  构建TypeHelper
         */
        public TypefaceHelper build(){
            return new TypefaceHelper(this);
        }

    }
}
