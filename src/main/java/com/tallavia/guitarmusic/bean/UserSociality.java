/*
 * Holds one relation record; which side relationUser stands for depends on the list the record
 * came from.
 */
package com.tallavia.guitarmusic.bean;

import com.garvorio.base.bean.Identity;

/**
 * 用户关系: in a user's care list the user cared for, in the fans list the fan (relationUser).
 */
public class UserSociality extends Identity {
    public User relationUser;

    public User getRelationUser() {
        return relationUser;
    }
}
