package hzy.app.networklibrary.basbean;

/** Account data; only the wallet part is used. */
public class PersonInfoBean {

    /** The wallet of the default shop. */
    public static class WalletInfoBean {
        private double balance;
        public double getBalance() { return balance; }
        public void setBalance(double balance) { this.balance = balance; }
    }
}
