// Stand-in for the billing service: nobody has paid, so VIP features stay locked. Only a test may set it.
package stubs.billing

object BillingStandIn {

    private var vip = false

    fun isVip(): Boolean = vip

    /** For tests alone. */
    fun setVipForTest(value: Boolean) {
        vip = value
    }
}
