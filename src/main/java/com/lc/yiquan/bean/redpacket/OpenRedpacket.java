/*
 * Wraps one red packet in an outer object so the pair can travel as an Intent extra.
 * RedDetailsActivity reads it back with getSerializableExtra and shows the sender, greeting and
 * amount. Both classes implement Serializable, because serialising the outer object also
 * serialises the packet it holds.
 */
package com.lc.yiquan.bean.redpacket;

import java.io.Serializable;

public class OpenRedpacket implements Serializable {
    private PacketEntity packet;

    public PacketEntity getPacket() {
        return packet;
    }

    public void setPacket(PacketEntity packet) {
        this.packet = packet;
    }

    public static class PacketEntity implements Serializable {
        private String userName;
        private String toUserId;
        private double money;
        private String greetings;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getToUserId() {
            return toUserId;
        }

        public void setToUserId(String toUserId) {
            this.toUserId = toUserId;
        }

        public double getMoney() {
            return money;
        }

        public void setMoney(double money) {
            this.money = money;
        }

        public String getGreetings() {
            return greetings;
        }

        public void setGreetings(String greetings) {
            this.greetings = greetings;
        }
    }
}
