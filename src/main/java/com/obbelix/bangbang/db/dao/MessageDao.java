/*
 * Turns a pushed Message into the stored MessageBean by writing it to JSON and parsing that text
 * back, so fields with the same name carry across. The bean is then saved through MessageDBHelper.
 */
package com.obbelix.bangbang.db.dao;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.obbelix.bangbang.comm.model.MessageBean;
import com.obbelix.bangbang.db.MessageDBHelper;
import com.obbelix.bangbang.push.Message;

/**
 * Stores the messages that push delivers, for the message screens.
 */
public class MessageDao {
    private static final MessageDao instance = new MessageDao();

    public static MessageDao getInstance() {
        return instance;
    }

    /** Keeps a pushed message as unread. */
    public void addMessage(Message message) {
        // IgnoreErrorGetter skips getters that throw while writing. SupportNonPublicField lets
        // parsing fill private fields that have no setter.
        MessageBean bean = JSON.parseObject(JSON.toJSONString(message, SerializerFeature.IgnoreErrorGetter), MessageBean.class,
                Feature.SupportNonPublicField);
        // When parsing gives no bean, nothing is saved.
        if (bean != null) {
            MessageDBHelper.getInstance().save(bean);
        }
    }
}
