/*
 * Carries two int flags in a BBObject: whether a phone is bound, and isNewBindRoute. Each is read
 * and written through its own accessor pair.
 */
package com.obbelix.bangbang.user.model;

import com.obbelix.bangbang.comm.model.BBObject;

public class IsBindPhoneBean extends BBObject
{
    /**
     * Both flags default to 0 until their setter is called.
     */
    private int isBindPhone;
    private int isNewBindRoute;
    public int getIsBindPhone()
    {
        return isBindPhone;
    }
    public int getIsNewBindRoute()
    {
        return isNewBindRoute;
    }
    public void setIsBindPhone(int isBindPhone)
    {
        this.isBindPhone = isBindPhone;
    }
    public void setIsNewBindRoute(int isNewBindRoute)
    {
        this.isNewBindRoute = isNewBindRoute;
    }
}
