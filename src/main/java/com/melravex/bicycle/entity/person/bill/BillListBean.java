/*
 * Wraps a balance and a list of Consume records, each with two type codes, a time, a detail text
 * and a fee.
 */
package com.melravex.bicycle.entity.person.bill;

import java.util.List;

public class BillListBean
{

    public Result result;

    public class Consume
    {
        public int conType;
        public long createTime;
        public String detail;
        public double fee;
        public int type;
    }

    public class Result
    {
        /**
         * balance is a float, while each Consume fee is a double.
         */
        public float balance;
        public List<Consume> consumes;
    }

}
