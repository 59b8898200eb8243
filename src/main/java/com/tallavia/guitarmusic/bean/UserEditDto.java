/*
 * Request body for editing a user's profile, filled field by field through setters. age is a boxed
 * Integer, so, like every other reference field here, it can stay null when it is not set; sex and
 * star take the Sex and UserStar types.
 */
package com.tallavia.guitarmusic.bean;

import com.tallavia.guitarmusic.core.Sex;
import com.tallavia.guitarmusic.core.UserStar;

/**
 * 编辑用户信息; header and coverPath are Qiniu keys.
 */
public class UserEditDto {
    public Integer age;
    public String header;
    public String coverPath;
    public String name;
    public Sex sex;
    public UserStar star;
    public String description;

    public void setAge(Integer age) {
        this.age = age;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(Sex sex) {
        this.sex = sex;
    }

    public void setStar(UserStar star) {
        this.star = star;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
