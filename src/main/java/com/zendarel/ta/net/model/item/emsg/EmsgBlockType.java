/*
 * Integer codes for kinds of message blocking, per the trailing comments: general blocking such as
 * errors, likes, comments, whispers, hidden story notes and default segment notes. The codes run 0
 * to 4, then 6.
 */
package com.zendarel.ta.net.model.item.emsg;

public class EmsgBlockType {

    public static final int EMSG_BLOCK = 0;     /* 阻塞（报错等） */

    public static final int EMSG_BLOCK_LIKE = 1;        /* 阻塞点赞 */

    public static final int EMSG_BLOCK_COMMENT = 2;     /* 阻塞评论 */

    public static final int EMSG_BLOCK_HIDDEN_NOTE = 3;     /* 阻塞悄悄话 */

    public static final int EMSG_BLOCK_HIDDEN_DISCOVER_NOTE = 4;     /* 阻塞隐蔽故事留言 */

    public static final int EMSG_BLOCK_DEF_SEG_NOTE = 6;     /* 阻塞默认片段留言 */

}
