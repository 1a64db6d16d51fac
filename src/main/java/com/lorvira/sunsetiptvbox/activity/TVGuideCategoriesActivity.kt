/*
 * Lists the live categories for the TV guide. The list is built off the main thread, then handed
 * to MultiPlayerCategoriesAdapter on the main thread. handleCategoryClick opens TVGuideActivity
 * with the category's id and name as extras.
 */
package com.lorvira.sunsetiptvbox.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.adapter.MultiPlayerCategoriesAdapter
import com.lorvira.sunsetiptvbox.model.LiveStreamCategoryIdDBModel
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The live categories ("All", "Favourites", then the provider's) for the TV guide; a category
 * opens TVGuideActivity on it.
 */
class TVGuideCategoriesActivity : BaseActivity() {

    /**
     * Stays without an adapter until loadCategories finishes.
     */
    private var rvCategories: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tvguide_categories)
        rvCategories = findViewById(R.id.rv_tvguide_categories)
        rvCategories?.layoutManager = LinearLayoutManager(this)
        loadCategories()
    }

    private fun loadCategories() {
        lifecycleScope.launch(Dispatchers.Main) {
            // The database reads run on IO, and the finished list comes back to the main
            // coroutine.
            val categories = withContext(Dispatchers.IO) {
                val list = ArrayList<LiveStreamCategoryIdDBModel>()
                try {
                    // With no handler the list stays empty, and the adapter shows no rows.
                    val handler = Common.getLiveStreamDBHandler() ?: return@withContext list
                    list.add(LiveStreamCategoryIdDBModel().apply {
                        liveStreamCategoryID = "0"
                        liveStreamCategoryName = getString(R.string.all)
                        liveStreamCounter = handler.getStreamsCount("live")
                    })
                    list.add(LiveStreamCategoryIdDBModel().apply {
                        liveStreamCategoryID = "-1"
                        liveStreamCategoryName = getString(R.string.favourites)
                        // Counts the in-memory favourites list as it stands at load time, not the
                        // database.
                        liveStreamCounter = AppConst.liveFavouritesList.size
                    })
                    // An exception here keeps the entries already added, so "All" and "Favourites"
                    // still show if the provider's categories fail to load.
                    handler.allliveCategories?.filterNotNull()?.let { list.addAll(it) }
                } catch (e: Exception) {
                    //
                }
                list
            }
            // The adapter is built only after loading, using the activity's lifecycleScope.
            rvCategories?.adapter = MultiPlayerCategoriesAdapter(
                this@TVGuideCategoriesActivity, categories,
                getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE), lifecycleScope
            )
        }
    }

    /**
     * Null id or name values are passed through to TVGuideActivity unchanged.
     */
    fun handleCategoryClick(categoryID: String?, categoryName: String?) {
        startActivity(
            Intent(this, TVGuideActivity::class.java)
                .putExtra(TVGuideActivity.SELECTED_CATEGORY_ID, categoryID)
                .putExtra(TVGuideActivity.SELECTED_CATEGORY_NAME, categoryName)
        )
    }
}
