/*
 * One page of Lost records, with the total count, current page and page size.
 */
package com.midelia.czxapp.entities.lostfind;

import java.util.ArrayList;
import java.util.List;

public class LostList {
    public int total_record = 0;
    public int cur_page = 0;
    public int per_page_num = 0;
    public List<Lost> list = new ArrayList<Lost>();
}
