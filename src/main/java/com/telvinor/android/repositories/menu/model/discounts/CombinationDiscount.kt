/*
 * Finds groups of cart units that together cover every size group in sizeIds2D and turns each
 * complete group into one CartDiscount. validateDiscount expands the cart into one entry per unit
 * with copyProducts, then repeatedly asks validateProduct to build a candidate group from a fresh
 * copy of the working list. If the group fills every size group and uses the size of the head
 * unit, calculateDiscountPrice prices it and removes its units from the working list. Otherwise
 * the head unit is dropped. The loop stops when the working list is empty.
 */
package com.telvinor.android.repositories.menu.model.discounts

import com.telvinor.android.repositories.cart.model.Cart
import com.telvinor.android.repositories.cart.model.cartitems.CartDiscount
import com.telvinor.android.repositories.cart.model.cartitems.CartProduct
import com.telvinor.android.repositories.enums.DeliveryType
import java.math.BigDecimal

class CombinationDiscount : DiscountAbstract() {
    override fun getAlgorithmType(): AlgorithmType {
        return AlgorithmType.COMBINATION
    }

    override fun validateDiscount(cart: Cart, deliveryType: DeliveryType): ArrayList<CartDiscount> {
        val cartDiscounts = ArrayList<CartDiscount>()
        val productsClone = copyProducts(cart.products.values)
        // Each pass shrinks productsClone: either the matched units are removed in
        // calculateDiscountPrice or the head is removed. Example with groups [[A],[B]] and units
        // [A, A, B]: pass 1 groups A and B into one discount, leaving [A]; pass 2 matches only A,
        // so that A is dropped.
        while (productsClone.size > 0) {
            val possibleCombinations = ArrayList<CartProduct>()
            val remainingProducts = ArrayList(productsClone)
            // validateProduct adds at most one unit per size group, so equal sizes mean every
            // group was filled. The returned flag requires a chosen unit to share the head's size,
            // so a head that cannot be part of any full group reaches the else branch.
            if (validateProduct(sizeIds2D, remainingProducts, possibleCombinations, productsClone) && possibleCombinations.size == sizeIds2D.size) {
                cartDiscounts.add(calculateDiscountPrice(possibleCombinations, productsClone, deliveryType))
            } else {
                // The head is removed when no full group with its size exists, so later passes
                // start from the next unit.
                productsClone.remove(productsClone[0])
            }
        }
        return cartDiscounts
    }

    /**
     * Expand each cart product into one entry per unit of its amount
     */
    private fun copyProducts(cartProducts: Collection<CartProduct>): ArrayList<CartProduct> {
        val productsClone = ArrayList<CartProduct>()
        for (product in cartProducts) {
            for (i in 1..product.amount) {
                productsClone.add(product)
            }
        }
        return productsClone
    }

    /**
     *
     * For each size group take the first matching product, add it to possibleCombinations and remove it
     * from remainingProducts. remainingProducts is cleared afterwards.
     *
     * @return true if a product with the size of the first product in productsClone was matched
     */
    private fun validateProduct(sizeIds: ArrayList<ArrayList<String>>, remainingProducts: ArrayList<CartProduct>, possibleCombinations: ArrayList<CartProduct>, productsClone: ArrayList<CartProduct>): Boolean {
        var checkFirst = false
        // The labelled loop lets a match jump straight to the next size group, so each group takes
        // only the first unit in remainingProducts order whose sizeId it lists.
        loop@ for (sizes in sizeIds) {
            for (product in remainingProducts) {
                for (sizeId in sizes) {
                    if (product.sizeId == sizeId) {
                        var newProduct = product
                        if (product.sizeId == productsClone[0].sizeId) {
                            if (remainingProducts[0].sizeId == product.sizeId) newProduct = remainingProducts[0]
                            // checkFirst becomes true when any chosen unit has the same sizeId as
                            // the head of productsClone.
                            checkFirst = true
                        }
                        possibleCombinations.add(newProduct)
                        remainingProducts.remove(newProduct)
                        // The jump leaves the iteration over remainingProducts right after the
                        // removal, so that list's iterator is not advanced after the list has
                        // changed.
                        continue@loop
                    }
                }
            }
        }
        remainingProducts.clear()
        return checkFirst
    }

    /**
     * Calculate base price and mov price after discount applied
     *
     */
    private fun calculateDiscountPrice(possibleCombinations: ArrayList<CartProduct>, productsClone: ArrayList<CartProduct>, deliveryType: DeliveryType): CartDiscount {
        var basePrice = BigDecimal.ZERO
        var movPrice = BigDecimal.ZERO
        // Each slot is overwritten in the loop below, because this method is only called when
        // possibleCombinations has exactly sizeIds2D.size entries.
        val productNames = Array(sizeIds2D.size) { i -> (i * i).toString() }
        for (i in 0 until possibleCombinations.size) {
            val product = possibleCombinations[i]
            // The prices of all units in the group are summed, and calculateDiscount is applied
            // once to the total. For example, 5.00 + 7.00 with a 20 percent discount gives 2.40.
            basePrice = basePrice.add(product.getPrice(deliveryType, isAdditionIncluded))
            movPrice = movPrice.add(product.getMovPrice(deliveryType, isAdditionIncluded))
            productNames[i] = product.name
            // Removing each priced unit from the working list keeps later passes from reusing it.
            productsClone.remove(product)
        }
        return CartDiscount(this, calculateDiscount(basePrice), calculateDiscount(movPrice), productNames)
    }
}
