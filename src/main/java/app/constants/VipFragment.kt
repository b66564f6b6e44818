/*
 * Shows a subscription paywall with up to three product items, a buy button, a restore link and a
 * close button. After the view is inflated through data binding, onActivityCreated attaches the
 * view model and click listeners and observes three billing streams: the product list, current
 * purchases and restore results. Loaded products are sorted by price and bound to the three item
 * views, and a default one is chosen. Clicks move the selection, start a purchase of the selected
 * product, or start a restore. A successful billing result closes the host activity.
 */
package app.constants

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.view.LoadingView
import co.melrenex.pinkbird.view.SkuItemView
import com.android.billingclient.api.SkuDetails
import com.synerix.android.basead3.SynerixAd
import com.synerix.android.purchase.PurchaseAgent
import analytics.AnalyticsLogger
import app.binding.SkuListItemBinding
import app.defaults.SkuViewModel
import app.util.FeatureFlags

class VipFragment : Fragment(), View.OnClickListener {
    private var viewModel: SkuViewModel? = null
    private var binding: SkuListItemBinding? = null
    /**
     * index into the price-sorted skus list; it stays 0 until selectSku runs.
     */
    private var selectedIndex: Int = 0
    private fun purchaseSku(activity: Activity) {
        // nothing happens, not even the click log, while skus is null or the index has no product.
        skus?.getOrNull(selectedIndex)?.let {
            PurchaseAgent.launchPurchaseFlow(activity, it)

            val params = hashMapOf<String, Any>(
                "FromPage" to SkuViewModel.getFromPage(activity),
                "CampaignId" to SkuViewModel.getCampaignId(activity)
            )
            AnalyticsLogger.logEventWithParams(
                activity, "Page_Vip_Click_Subscribe", params
            )
        }
    }

    private var skus: List<SkuDetails>? = null
    private fun onSkusLoaded(skuList: List<SkuDetails>) {
        // sorted cheapest first, so item views 1..3 get ascending prices, e.g. 990000, 4990000 and
        // 29990000 micros.
        skus = skuList.sortedBy { it.priceAmountMicros }
        bindSkuItems(skus!!)
    }

    /**
     * true from a restore click until the next restore result arrives.
     */
    private var restoring: Boolean = false
    private fun onRestoreResult(success: Boolean) {
        // the button and loading view are reset on every result, success or not.
        requireView().findViewById<TextView>(R.id.tvRestore).isEnabled = true
        requireView().findViewById<LoadingView>(R.id.loadingView).hide()
        // a success that arrives while no restore click is pending is logged as a completed
        // subscription.
        if (success) {
            // a restore that turns up a purchase is not logged as a new subscription
            if (!restoring) {
                val params = hashMapOf<String, Any>(
                    "FromPage" to SkuViewModel.getFromPage(activity),
                    "CampaignId" to SkuViewModel.getCampaignId(activity)
                )
                AnalyticsLogger.logEventWithParams(
                    activity, "Page_Vip_Subscribe_Succeed", params
                )
            }

            // a success of either kind closes the paywall's activity and calls SynerixAd.close().
            activity?.finish()
            SynerixAd.close()
        }
        // cleared after every result, so the next result is judged on its own.
        restoring = false
    }

    private fun selectSku(index: Int) {
        // the index goes both to the field used by purchaseSku and to the view model; an index
        // outside 0..2 changes no check state.
        selectedIndex = index
        viewModel?.selectedIndex?.set(selectedIndex)
        when (index) {
            0 -> {
                requireView().findViewById<SkuItemView>(R.id.skuItem1).setChecked(true)
                requireView().findViewById<SkuItemView>(R.id.skuItem2).setChecked(false)
                requireView().findViewById<SkuItemView>(R.id.skuItem3).setChecked(false)
            }
            1 -> {
                requireView().findViewById<SkuItemView>(R.id.skuItem1).setChecked(false)
                requireView().findViewById<SkuItemView>(R.id.skuItem2).setChecked(true)
                requireView().findViewById<SkuItemView>(R.id.skuItem3).setChecked(false)
            }
            2 -> {
                requireView().findViewById<SkuItemView>(R.id.skuItem1).setChecked(false)
                requireView().findViewById<SkuItemView>(R.id.skuItem2).setChecked(false)
                requireView().findViewById<SkuItemView>(R.id.skuItem3).setChecked(true)
            }
        }
    }

    private fun bindSkuItems(skus: List<SkuDetails>) {
        view?.findViewById<SkuItemView>(R.id.skuItem1)?.setData(skus.getOrNull(0))
        view?.findViewById<SkuItemView>(R.id.skuItem2)?.setData(skus.getOrNull(1))
        view?.findViewById<SkuItemView>(R.id.skuItem3)?.setData(skus.getOrNull(2))

        // with fewer than two products no default is chosen and selectedIndex keeps its previous
        // value; with two or more, index 1 is chosen, or index 2 in single-sku mode.
        if (skus.count() >= 2) {
            if (FeatureFlags.isSingleSku()) {
                selectSku(2)
            } else {
                selectSku(1)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // the view model is scoped to this fragment; the binding already exists from onCreateView,
        // so it can receive the view model here.
        val vm = ViewModelProviders.of(this).get(SkuViewModel::class.java)
        viewModel = vm
        binding?.setViewModel(vm)

        // only the third item is offered in single-sku mode
        if (FeatureFlags.isSingleSku()) {
            requireView().findViewById<SkuItemView>(R.id.skuItem1).visibility = View.GONE
            requireView().findViewById<Space>(R.id.skuItemSpace1).visibility = View.GONE

            requireView().findViewById<SkuItemView>(R.id.skuItem2).visibility = View.GONE
            requireView().findViewById<Space>(R.id.skuItemSpace2).visibility = View.GONE
        }

        // all six views share this fragment's onClick, which tells them apart by id.
        requireView().findViewById<TextView>(R.id.tv_price).setOnClickListener(this)
        requireView().findViewById<SkuItemView>(R.id.skuItem1).setOnClickListener(this)
        requireView().findViewById<SkuItemView>(R.id.skuItem2).setOnClickListener(this)
        requireView().findViewById<SkuItemView>(R.id.skuItem3).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvRestore).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)

        val billing = PurchaseAgent
        // the observers are tied to the view's lifecycle, so they stop when the view is destroyed.
        billing.productRepository.skuList().observe(viewLifecycleOwner, Observer {
            onSkusLoaded(it)
        })
        billing.purchases.observe(viewLifecycleOwner, Observer {
            onVipStateChanged(it)
        })
        billing.snapshot.restoreResult().observe(viewLifecycleOwner, Observer {
            onRestoreResult(it)
        })
    }

    private fun onVipStateChanged(purchases: ArrayList<*>) {
        // restore is offered only while the purchase list is non-empty.
        viewModel?.restorable?.set(purchases.isNotEmpty())
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.skuItem1 -> {
                selectSku(0)
            }
            R.id.skuItem2 -> {
                selectSku(1)
            }
            R.id.skuItem3 -> {
                selectSku(2)
            }
            R.id.tv_price -> {
                val hostActivity = activity!!
                purchaseSku(hostActivity)
            }
            R.id.tvRestore -> {
                // the flag is set before the restore request so that its result is not logged as a
                // new subscription.
                restoring = true
                requireView().findViewById<TextView>(R.id.tvRestore).isEnabled = false

                PurchaseAgent.billingRepository?.restorePurchases()
                requireView().findViewById<LoadingView>(R.id.loadingView).show()
            }
            R.id.iv_close -> {
                // the close tap is logged with the same FromPage and CampaignId parameters before
                // the activity finishes.
                val params = hashMapOf<String, Any>(
                    "FromPage" to SkuViewModel.getFromPage(activity),
                    "CampaignId" to SkuViewModel.getCampaignId(activity)
                )
                AnalyticsLogger.logEventWithParams(
                    activity, "Page_Vip_Click_X", params
                )

                requireActivity().finish()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // the binding is kept for onActivityCreated, which attaches the view model to it.
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.vip_fragment,
            container,
            false
        )

        return binding?.root
    }

    companion object {
        @JvmStatic
        fun newInstance(): VipFragment {
            return VipFragment()
        }
    }
}
