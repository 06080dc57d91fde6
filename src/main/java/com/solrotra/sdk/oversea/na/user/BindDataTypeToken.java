package com.solrotra.sdk.oversea.na.user;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

//绑定数据类型
class BindDataTypeToken extends TypeToken<Map<String, String>> {
}
