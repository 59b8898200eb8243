package com.tallavia.guitarmusic.api;

import com.tallavia.guitarmusic.bean.Blog;

/**
 * blog分页
 */

public class BlogPage extends Page<Blog> {
}
