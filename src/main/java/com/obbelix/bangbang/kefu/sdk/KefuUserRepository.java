package com.obbelix.bangbang.kefu.sdk;

import com.obbelix.bangbang.kefu.domain.UserInfo2;
import com.obbelix.bangbang.kefu.manager.KefuChatManager;
import com.obbelix.bangbang.kefu.model.KefuQuestionBean;

/**
 * The service's chat users: each question category of the init answer is answered by its own
 * chat user, shown under the category's name.
 */
public class KefuUserRepository {

    private static final KefuUserRepository instance = new KefuUserRepository();

    public static KefuUserRepository getInstance() {
        return instance;
    }

    public UserInfo2 getUser(String username) {
        KefuQuestionBean question = KefuChatManager.getInstance().getCachedQuestion();
        if (question != null && question.getCategory() != null) {
            for (KefuQuestionBean.CategoryBean category : question.getCategory()) {
                if (category.getUser() != null && category.getUser().equals(username)) {
                    return new UserInfo2(username, category.getName());
                }
            }
        }
        return null;
    }
}
