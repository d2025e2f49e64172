/*
 * Drives one RecyclerView for a restaurant's menu card, in which position 0 is always the single
 * shared header view and every later position is derived from the current tab. On the menu tab,
 * rows come from walking menuList and counting each category as one row plus one per product;
 * itemAt, menucardCategoryPositions and getItemCount all use this arithmetic and must stay in
 * step. Changing tab, expanding a product or choosing a size calls notifyDataSetChanged, so every
 * row is rebuilt from the adapter's state: tab, expandedProduct, loadingRatings and each product's
 * selectedSize. On the reviews tab, binding the trailing loading row is what asks the activity for
 * the next page. On the info tab, binding the address row attaches a layout listener that sets up
 * the small map, and showRouteOnInfoMap later draws on that map.
 */
package com.telvinor.android.activity.content

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.directions.route.AbstractRouting
import com.directions.route.Route
import com.directions.route.RouteException
import com.directions.route.Routing
import com.directions.route.RoutingListener
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions
import com.telvinor.android.R
import com.telvinor.android.activity.MenuCardActivity
import com.telvinor.android.activity.dialog.FoodInformationDialog
import com.telvinor.android.data.Category
import com.telvinor.android.data.Choice
import com.telvinor.android.data.Product
import com.telvinor.android.data.ProductSize
import com.telvinor.android.data.RestaurantDetails
import com.telvinor.android.views.MapWrapperLayout
import com.telvinor.android.views.TakeawayEditText
import com.telvinor.android.views.WorkaroundMapFragment

/**
 * The menu card list: a header row (restaurant, tabs, search box, category strip), then the rows
 * of the current tab: categories with their products, the restaurant info, or the reviews with a
 * trailing loading row while more pages may come.
 */
class MenuCardRVAdapter(
    private val menuActivity: MenuCardActivity,
    private val restaurant: RestaurantDetails,
    private val onTabChanged: (TabView) -> Unit,
    val onRequestMap: () -> Unit,
    private val onAllowParentIntercept: Runnable
) : RecyclerView.Adapter<MenuCardRVAdapter.MenuCardViewHolder>() {

    /**
     * Chooses what follows the header row; getItemCount and getItemViewType branch on it.
     */
    enum class TabView { MENU, INFO, REVIEWS }

    private val dataset = menuActivity.getDataset()
    /**
     * Inflated once with no parent and handed out as every header holder's view, so its layout
     * params are set in init instead of by inflate.
     */
    private val headerView: View = LayoutInflater.from(menuActivity).inflate(R.layout.menu_card_header, null)
    /**
     * Starts empty, so the menu tab shows only the header until setMenuList supplies categories.
     */
    private var menuList: List<Category> = ArrayList()
    private var horizontalAdapter: CategoryAdapter? = null
    /**
     * At most one product has its options panel open; matching uses identity (===), so an equal
     * but different Product object in a new list starts closed.
     */
    private var expandedProduct: Product? = null

    /**
     * Every assignment, even of the current value, rebinds all rows and calls onTabChanged.
     * Opening reviews with none loaded turns loadingRatings back on, so the loading row appears
     * and its bind requests a page.
     */
    var tab = TabView.MENU
        set(value) {
            field = value
            if (value == TabView.REVIEWS && restaurant.reviews.isEmpty()) {
                loadingRatings = true
            }
            notifyDataSetChanged()
            onTabChanged(value)
        }
    /**
     * Setting this only rebinds the header's info line and category strip directly, without
     * notifying the adapter.
     */
    var headerInfoVisible = true
        set(value) {
            field = value
            bindHeaderInfo()
        }
    /**
     * While true, the reviews tab gets one extra LOADING row after the last review; setting it
     * false drops that row from the count.
     */
    var loadingRatings = true
    var smallMapFragment: WorkaroundMapFragment? = null
    var smallMaps: GoogleMap? = null
    /**
     * A touch on the small map runs onAllowParentIntercept.
     */
    val mapTouchListener = WorkaroundMapFragment.OnTouchListener { onAllowParentIntercept.run() }

    /**
     * Adapter row of each category header on the menu tab.
     */
    val menucardCategoryPositions: List<Int>
        get() {
            val positions = ArrayList<Int>()
            // Starts at 1 because row 0 is the header. Example: categories with 2 and 3 products
            // give [1, 4], since the first category takes rows 1 to 3.
            var row = 1
            for (category in menuList) {
                positions.add(row)
                row += category.productlist.size + 1
            }
            return positions
        }

    init {
        headerView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The menu tab does not assign tab here; it calls sortCategories, and only while another
        // tab is showing.
        headerView.findViewById<View>(R.id.tabMenu).setOnClickListener { if (tab != TabView.MENU) menuActivity.sortCategories() }
        headerView.findViewById<View>(R.id.tabInfo).setOnClickListener { tab = TabView.INFO }
        headerView.findViewById<View>(R.id.tabReviews).setOnClickListener { tab = TabView.REVIEWS }
        headerView.findViewById<View>(R.id.favoriteButton).setOnClickListener {
            menuActivity.addRemoveFavorites(restaurant, null)
            // Rebinds the header so the favorite button's selected state reflects the change just
            // made.
            bindHeader()
        }
        // The search box is in the header on tablets, except 7-inch tablets in portrait.
        if (dataset.isTablet && (!dataset.is7inchTablet() || !isPortrait())) {
            headerView.findViewById<View>(R.id.searchContainer).visibility = View.GONE
        }
    }

    fun getActivity(): MenuCardActivity = menuActivity

    fun getRestaurant(): RestaurantDetails = restaurant

    fun getSearchView(): TakeawayEditText? = headerView.findViewById(R.id.searchMenucardBar)

    fun getClearSearchView(): View? = headerView.findViewById(R.id.clearSearchText)

    fun setMenuList(menuList: List<Category>) {
        this.menuList = menuList
        notifyDataSetChanged()
    }

    fun setHorizontalAdapter(adapter: CategoryAdapter) {
        horizontalAdapter = adapter
        val list = headerView.findViewById<RecyclerView>(R.id.headerCategoryList)
        // Smooth scrolls in the category strip bring the chosen category to the strip's start
        // edge.
        list.layoutManager = StartPositionLayoutManager(menuActivity, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = adapter
    }

    fun selectCategoryPosition(position: Int) {
        // Does nothing until setHorizontalAdapter has been called.
        horizontalAdapter?.setSelectedPosition(position)
    }

    private fun isPortrait() = menuActivity.resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT

    /**
     * Example: on the menu tab, categories with 2 and 3 products give 1 + 3 + 4 = 8 rows; the info
     * tab always has 3 rows; 5 reviews while loadingRatings is true give 7.
     */
    override fun getItemCount(): Int = 1 + when (tab) {
        TabView.MENU -> menuList.sumOf { it.productlist.size + 1 }
        TabView.INFO -> 2
        TabView.REVIEWS -> restaurant.reviews.size + if (loadingRatings) 1 else 0
    }

    /**
     * On every tab, position 0 is the header.
     */
    override fun getItemViewType(position: Int): Int = when {
        position == 0 -> HEADER
        // Info rows: position 1 is the address with the map, and position 2 is the text.
        tab == TabView.INFO -> if (position == 1) INFO_ADDRESS else INFO_TEXT
        // Review i sits at position i + 1, and any position past the last review is the loading
        // row.
        tab == TabView.REVIEWS -> if (position - 1 < restaurant.reviews.size) REVIEW else LOADING
        else -> if (itemAt(position) is Category) CATEGORY else PRODUCT
    }

    /**
     * The category or product at an adapter row of the menu tab.
     */
    private fun itemAt(position: Int): Any? {
        // Same row arithmetic as menucardCategoryPositions: a category's own row, then its
        // products.
        var row = 1
        for (category in menuList) {
            if (position == row) return category
            // Example with categories A (2 products) and B (3): position 3 is A's product at index
            // 1, position 4 is B, and position 7 is B's product at index 2.
            if (position <= row + category.productlist.size) return category.productlist[position - row - 1]
            row += category.productlist.size + 1
        }
        return null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuCardViewHolder {
        // Every header holder wraps the same headerView, so it is first detached from any parent
        // it still has, because Android refuses to add a view that already has a parent.
        if (viewType == HEADER) {
            (headerView.parent as? ViewGroup)?.removeView(headerView)
            return MenuCardViewHolder(headerView)
        }
        val layout = when (viewType) {
            CATEGORY -> R.layout.menu_card_category
            // Tablets use their own product row layout.
            PRODUCT -> if (menuActivity.isTablet) R.layout.menu_card_item_tablet else R.layout.menu_card_item
            INFO_ADDRESS -> R.layout.menu_card_info_address
            INFO_TEXT -> R.layout.menu_card_info_text
            REVIEW -> R.layout.menu_card_review
            else -> R.layout.menu_card_loading
        }
        return MenuCardViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: MenuCardViewHolder, position: Int) {
        when (getItemViewType(position)) {
            // The header is bound straight into headerView, whatever holder is passed.
            HEADER -> bindHeader()
            CATEGORY -> bindCategory(holder, itemAt(position) as Category)
            PRODUCT -> bindProduct(holder, itemAt(position) as Product)
            INFO_ADDRESS -> bindAddress(holder)
            // Slogan and information are separated by a blank line, and null parts are dropped;
            // both null gives empty text.
            INFO_TEXT -> holder.text(R.id.infoText).text = listOfNotNull(restaurant.slogan, restaurant.information).joinToString("\n\n")
            REVIEW -> bindReview(holder, position - 1)
            // Each bind of the loading row asks the activity for the next ratings page, which
            // makes reaching the end of the list the trigger for paging.
            LOADING -> menuActivity.loadNewRatingsPage()
        }
    }

    private fun bindHeader() {
        headerView.findViewById<TextView>(R.id.restaurantName).text = restaurant.name
        // Example: grade 4.5 with 120 ratings shows "4.5 (120)"; a missing grade and count show "
        // (0)".
        headerView.findViewById<TextView>(R.id.restaurantRating).text = "${restaurant.grade ?: ""} (${restaurant.numOfRatings ?: 0})"
        val logo = headerView.findViewById<ImageView>(R.id.restaurantLogo)
        logo.visibility = if (dataset.loadImage(logo, restaurant.logoUrl)) View.VISIBLE else View.GONE
        // The favorites key joins "C", the country's internal code, "R" and the storage
        // identifier; with no current country, the string template inserts "null" in place of the
        // code.
        val key = "C" + dataset.currentCountry?.countryInternalCode + "R" + restaurant.storageIdentifier
        headerView.findViewById<ImageView>(R.id.favoriteButton).isSelected = dataset.favorites[key] != null
        val tabs = mapOf(TabView.MENU to R.id.tabMenu, TabView.INFO to R.id.tabInfo, TabView.REVIEWS to R.id.tabReviews)
        val names = mapOf(TabView.MENU to R.string.menu_header_tab_menu, TabView.INFO to R.string.menu_header_tab_info, TabView.REVIEWS to R.string.menu_header_tab_reviews)
        for ((tabView, id) in tabs) {
            val tabText = headerView.findViewById<TextView>(id)
            tabText.text = menuActivity.getString(R.string.menu_page, R.string.menu_header_section, names.getValue(tabView))
            // The current tab's text takes the primary color and the others black.
            tabText.setTextColor(ContextCompat.getColor(menuActivity, if (tabView == tab) R.color.primary_color else R.color.black))
        }
        bindHeaderInfo()
    }

    private fun bindHeaderInfo() {
        val info = headerView.findViewById<TextView>(R.id.headerInfo)
        // A missing minimum amount is shown as a zero amount.
        info.text = menuActivity.getString(R.string.menu_page, R.string.menu_header_section, R.string.menu_header_minimum_costs) +
            menuActivity.getCurrencyInstance(restaurant.minimumAmount ?: java.math.BigDecimal.ZERO)
        val visibility = if (headerInfoVisible) View.VISIBLE else View.GONE
        info.visibility = visibility
        // The category strip shows only on the menu tab, and only while header info is visible.
        headerView.findViewById<View>(R.id.headerCategoryList).visibility = if (headerInfoVisible && tab == TabView.MENU) View.VISIBLE else View.GONE
    }

    private fun bindCategory(holder: MenuCardViewHolder, category: Category) {
        holder.text(R.id.txtCategoryName).text = category.name
        val description = holder.text(R.id.txtCategoryDescription)
        description.text = category.description
        description.visibility = if (category.description.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun bindProduct(holder: MenuCardViewHolder, product: Product) {
        val mode = dataset.orderingMode
        val sizes = product.getProductSizesByMethod(mode)
        // Uses the first size offered for the current ordering mode, falling back to the product's
        // selectedSize when the mode offers none.
        val size = sizes.firstOrNull() ?: product.selectedSize
        holder.text(R.id.txtProductName).text = product.name
        val description = holder.text(R.id.txtDescription)
        description.text = size.productDescription
        description.visibility = if (size.productDescription == null) View.GONE else View.VISIBLE
        // With several sizes the price slot shows a size label instead of a price, since the price
        // then depends on the choice.
        holder.text(R.id.btnPriceText).text = if (sizes.size > 1) menuActivity.getString(R.string.menu_page, R.string.menu_section, R.string.menu_size) else menuActivity.getCurrencyInstance(size.getPrice(mode))
        val choices = size.sidedishesList?.flatMap { it.choices }.orEmpty()
        val choicesText = holder.text(R.id.txtChoices)
        choicesText.visibility = if (choices.isEmpty()) View.GONE else View.VISIBLE
        // Lists at most 8 choice names; with 10 choices it names the first 8 and appends the
        // "more" text.
        choicesText.text = menuActivity.getString(R.string.menu_page, R.string.menu_section, R.string.menu_choice_of) + choices.take(8).joinToString(", ") { it.name } +
                if (choices.size > 8) menuActivity.getString(R.string.menu_page, R.string.menu_section, R.string.menu_choice_more) else ""
        val image = holder.itemView.findViewById<ImageView>(R.id.productImage)
        image.visibility = if (dataset.loadImage(image, product.photourl)) View.VISIBLE else View.GONE
        // Unavailable products are drawn at half opacity.
        holder.itemView.alpha = if (product.available) 1f else 0.5f

        val options = holder.itemView.findViewById<LinearLayout>(R.id.sidedishesDialog)
        // Recycled rows may hold another product's option views, so the container is emptied on
        // every bind.
        options.removeAllViews()
        options.visibility = if (product === expandedProduct) View.VISIBLE else View.GONE
        if (product === expandedProduct) {
            fillOptions(options, product, sizes, size, holder.itemView)
        }
        // Products with several sizes or any choices toggle their own panel, which also closes any
        // other open panel. Otherwise the first size is added to the cart at once, with no
        // choices.
        holder.itemView.setOnClickListener {
            if (sizes.size > 1 || choices.isNotEmpty()) {
                expandedProduct = if (product === expandedProduct) null else product
                // A full rebind also collapses the row of any previously expanded product.
                notifyDataSetChanged()
            } else {
                product.selectedSize = size
                product.selectedChoices = ArrayList()
                menuActivity.addProductToCart(product, holder.itemView)
            }
        }
        holder.itemView.setOnLongClickListener {
            // The size is stored before the check. With no food information the method returns
            // false, leaving the long press unconsumed.
            product.selectedSize = size
            if (size.foodInformation.isEmpty) return@setOnLongClickListener false
            menuActivity.showTakeawayDialog(FoodInformationDialog(menuActivity, product), null)
            true
        }
    }

    /**
     * The size radio buttons (more than one size), the side dishes of the chosen size (type "1":
     * one required choice as radio buttons, else check boxes) and the add button.
     */
    private fun fillOptions(options: LinearLayout, product: Product, sizes: List<ProductSize>, size: ProductSize, row: View) {
        val mode = dataset.orderingMode
        // Keeps a size picked earlier if it is one of this mode's sizes; otherwise uses the
        // default first size.
        val chosen = if (sizes.contains(product.selectedSize)) product.selectedSize else size
        // Filled by the choice listeners below. It starts empty each time the panel is rebuilt, so
        // picking a size, which rebinds, discards earlier choices.
        val selected = ArrayList<Choice>()
        if (sizes.size > 1) {
            val group = RadioGroup(menuActivity)
            for (s in sizes) {
                val button = RadioButton(menuActivity)
                button.text = "${s.name ?: s.productDescription ?: ""} ${menuActivity.getCurrencyInstance(s.getPrice(mode))}"
                group.addView(button)
                // The size in effect is shown pre-checked.
                button.isChecked = s === chosen
                button.setOnClickListener {
                    // Storing the size and rebinding rebuilds this panel with the new size's side
                    // dishes.
                    product.selectedSize = s
                    notifyDataSetChanged()
                }
            }
            options.addView(group)
        }
        for (sidedish in chosen.sidedishesList.orEmpty()) {
            val title = TextView(menuActivity)
            title.text = sidedish.name
            options.addView(title)
            if (sidedish.type == "1") {
                val group = RadioGroup(menuActivity)
                sidedish.choices.forEachIndexed { i, choice ->
                    val button = RadioButton(menuActivity)
                    button.text = choiceText(choice, mode)
                    group.addView(button)
                    // The listener is attached before the first choice is pre-checked, so that
                    // choice starts in selected; checking another button unchecks the previous
                    // one, whose listener then removes it.
                    button.setOnCheckedChangeListener { _, checked -> if (checked) selected.add(choice) else selected.remove(choice) }
                    button.isChecked = i == 0
                    foodInformation(button, choice)
                }
                options.addView(group)
            } else {
                for (choice in sidedish.choices) {
                    val box = CheckBox(menuActivity)
                    box.text = choiceText(choice, mode)
                    // Check boxes start unchecked, so optional choices are added only when ticked.
                    box.setOnCheckedChangeListener { _, checked -> if (checked) selected.add(choice) else selected.remove(choice) }
                    foodInformation(box, choice)
                    options.addView(box)
                }
            }
        }
        val add = Button(menuActivity)
        add.text = menuActivity.getString(R.string.menu_page, R.string.menu_section, R.string.menu_add_to_basket)
        add.setOnClickListener {
            // Stores the shown size and a copy of the collected choices, closes the panel, then
            // adds the product to the cart with its row view.
            product.selectedSize = chosen
            product.selectedChoices = ArrayList(selected)
            expandedProduct = null
            menuActivity.addProductToCart(product, row)
            notifyDataSetChanged()
        }
        options.addView(add)
    }

    /** A long press on a choice with food information shows it. */
    private fun foodInformation(view: View, choice: Choice) {
        // Choices without food information get no long-press listener.
        if (!choice.foodInformation.isEmpty) view.setOnLongClickListener { menuActivity.showTakeawayDialog(FoodInformationDialog(menuActivity, choice), null); true }
    }

    /**
     * A free choice shows only its name; a priced one shows the name, a plus sign and the
     * formatted price.
     */
    private fun choiceText(choice: Choice, mode: Int): String =
        if (choice.getPrice(mode).signum() == 0) choice.name else "${choice.name} +${menuActivity.getCurrencyInstance(choice.getPrice(mode))}"

    private fun bindAddress(holder: MenuCardViewHolder) {
        val address = holder.text(R.id.addressText)
        // Without a street, the no-address text is shown and the postcode line is cleared, so a
        // recycled row keeps no old text.
        if (restaurant.street.isNullOrEmpty()) {
            address.text = menuActivity.getString(R.string.menu_page, R.string.info_section, R.string.info_restaurant_no_address)
            holder.text(R.id.postcodeText).text = ""
        } else {
            address.text = "${restaurant.street} ${restaurant.houseNumber ?: ""}"
            holder.text(R.id.postcodeText).text = "${restaurant.postcode ?: ""} ${restaurant.city ?: ""}"
        }
        // Each time is cut to its first 5 characters, so "11:00:00" to "14:00:00" and "17:00:00"
        // to "22:00:00" show as "11:00 - 14:00, 17:00 - 22:00".
        holder.text(R.id.opensAt).text = restaurant.getTimesToday(dataset.orderingMode).orEmpty()
            .joinToString(", ") { it.startTime.take(5) + " - " + it.endTime.take(5) }
        if (!restaurant.latitude.isNullOrEmpty() && !restaurant.longitude.isNullOrEmpty()) {
            // The map is set up only when both coordinates are present, and each bind of this row
            // registers another layout listener.
            holder.getSmallMapsContent().viewTreeObserver.addOnGlobalLayoutListener(InfoMapLayoutListener(this, holder))
        }
    }

    private fun bindReview(holder: MenuCardViewHolder, index: Int) {
        // index is already the adapter position minus the header row.
        val review = restaurant.reviews[index]
        holder.text(R.id.reviewName).text = review.name
        holder.text(R.id.reviewTime).text = review.time
        holder.text(R.id.reviewText).text = review.description
        // Quality and delivery scores are joined as, for example, "8 / 7"; a null score is left
        // out.
        holder.text(R.id.reviewScore).text = listOfNotNull(review.quality, review.delivery).joinToString(" / ")
    }

    fun bitmapDescriptorFromVector(context: Context, vectorResId: Int): BitmapDescriptor {
        // The !! throws when no drawable is returned for the resource.
        val drawable = ContextCompat.getDrawable(context, vectorResId)!!
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        // The bitmap is sized to the drawable's intrinsic size, and the drawable is painted into
        // it through a Canvas.
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        drawable.draw(Canvas(bitmap))
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Draws the biking route from the user's location to the restaurant on the small info map.
     */
    fun showRouteOnInfoMap(restaurantPosition: LatLng) {
        // Without a known location from the small map, nothing is requested.
        val location = smallMaps?.myLocation ?: return
        Routing.Builder()
            .travelMode(AbstractRouting.TravelMode.BIKING)
            .key(menuActivity.getString(R.string.google_services_api_key))
            .waypoints(LatLng(location.latitude, location.longitude), restaurantPosition)
            .withListener(object : RoutingListener {
                override fun onRoutingStart() {}
                override fun onRoutingFailure(e: RouteException?) {}
                override fun onRoutingCancelled() {}
                // Every returned route is drawn as a 10-pixel polyline, not only the shortest one.
                override fun onRoutingSuccess(routes: ArrayList<Route>, shortestRouteIndex: Int) {
                    for (route in routes) {
                        val options = PolylineOptions().color(ContextCompat.getColor(menuActivity, R.color.secondary_color)).width(10f)
                        route.points.forEach { options.add(it) }
                        smallMaps?.addPolyline(options)
                    }
                }
            }).build().execute()
    }

    class MenuCardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun text(id: Int): TextView = itemView.findViewById(id)

        fun getSmallMapsContent(): MapWrapperLayout = itemView.findViewById(R.id.smallMapsContent)
    }

    /**
     * View types returned by getItemViewType and handled by onCreateViewHolder and
     * onBindViewHolder.
     */
    private companion object {
        const val HEADER = 0
        const val CATEGORY = 1
        const val PRODUCT = 2
        const val INFO_ADDRESS = 3
        const val INFO_TEXT = 4
        const val REVIEW = 5
        const val LOADING = 6
    }
}
