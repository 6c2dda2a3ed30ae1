package com.caldelor.read.market.parser;

import com.caldelor.read.market.model.Response;

/**
 * 解析器的基类
 */
public abstract class BaseParser {

    /**
     * 父类的解析方法
     */
    public abstract Object parse(Response response);

}
