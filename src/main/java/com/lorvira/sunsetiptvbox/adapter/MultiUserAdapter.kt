/*
 * Shows saved playlists as RecyclerView tiles plus an add-playlist tile, and handles taps, long
 * presses, deletion and focus effects. A tap stores the row's credentials in fields and login
 * preferences, then starts a login through LoginPresenter, either directly or after
 * GetAppDNSPresenter supplies a server list. The presenters report back through the callback
 * methods here. These save account details and open the dashboard or import screen, or retry with
 * the next address of a comma-separated list. Deletion passes through CustomDialogDeleteUser,
 * deletePlaylist and CustomDialogPlaylistDeletionError, which share the selected fields so a retry
 * repeats the same request.
 */
package com.lorvira.sunsetiptvbox.adapter

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.transition.Fade
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.RecyclerView
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.WebServiceHandler.RavSharedPrefrences
import com.lorvira.sunsetiptvbox.activity.ImportDataActivity
import com.lorvira.sunsetiptvbox.activity.LoginActivity
import com.lorvira.sunsetiptvbox.activity.MultiUserActivity
import com.lorvira.sunsetiptvbox.callback.GetAppDNSCallback
import com.lorvira.sunsetiptvbox.callback.LoginCallback
import com.lorvira.sunsetiptvbox.callback.LoginCallbackOneStream
import com.lorvira.sunsetiptvbox.callback.LoginCallbackOneStreamAuthToken
import com.lorvira.sunsetiptvbox.interfaces.GetAppDNSInterface
import com.lorvira.sunsetiptvbox.interfaces.LoginInterface
import com.lorvira.sunsetiptvbox.interfaces.MainAsynListener
import com.lorvira.sunsetiptvbox.model.ImportStatusModel
import com.lorvira.sunsetiptvbox.model.MultiUserDBModel
import com.lorvira.sunsetiptvbox.presenter.GetAppDNSPresenter
import com.lorvira.sunsetiptvbox.presenter.LoginPresenter
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common
import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Takes the list it shows by reference, so deletePlaylist removes rows from the same settingsData
 * list the caller passed in. The adapter implements the login and DNS callback interfaces itself,
 * so every presenter it creates reports back here. Either preference object may be null; the ?.
 * chains then skip every read and write on it.
 */
class MultiUserAdapter(
    val context: Context,
    val settingsData: ArrayList<MultiUserDBModel>,
    val clMainContainer: ConstraintLayout,
    val ivLogo: ImageView?,
    val loginPreferencesSharedPref: SharedPreferences?,
    private val settingsPreferencesSharedPref: SharedPreferences?,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val reqString: String?,
    private val version: String?,
) : RecyclerView.Adapter<MultiUserAdapter.ViewHolder>(), LoginInterface,
    MainAsynListener<String>, GetAppDNSInterface {
    private var mRecyclerView: RecyclerView? = null
    /**
     * Holds the confirmation dialog while it is open, so deletePlaylist can close it once the
     * deletion has finished.
     */
    private var customDialogDeleteUser: CustomDialogDeleteUser? = null
    /**
     * Kept so deletePlaylist shows at most one error dialog at a time: a new one is built only
     * when none exists or the last one is no longer showing.
     */
    private var customDialogPlaylistDeletionError: CustomDialogPlaylistDeletionError? = null

    /**
     * Main-thread handler shared by every focus listener. onFocusChange clears all its pending
     * callbacks first, so a tint scheduled for a tile that has already lost focus is dropped
     * before it runs.
     */
    private val handler = android.os.Handler(Looper.getMainLooper())
    /**
     * View types returned by getItemViewType. onBindViewHolder and the focus listener branch on
     * them, while onCreateViewHolder inflates the same layout for both.
     */
    private val VIEW_TYPE_PLAYLIST = 1
    private val VIEW_TYPE_ADD_PLAYLIST = 2

    // Global Vars
    private var selectedName: String? = null
    /**
     * selectedName through selectedListPosition are written by the delete dialog's Yes button and
     * read again by the error dialog's Retry button, so a retry passes deletePlaylist the same
     * arguments.
     */
    private var selectedUsername: String? = null
    private var selectedPassword: String? = null
    private var selectedMagportal: String? = null
    private var selectedListPosition = -1
    /**
     * Set on each tap or long press of a playlist row; validateloginMultiDNS uses it as the
     * playlist name when it registers a new entry.
     */
    private var currentPlaylistName: String = ""
    /**
     * Comma-separated server list filled by onPostSuccess or onDNSReceivedSuccessfully.
     * checkDNSAvailableInClientArea lowercases it in place, and loginFailed hands it to
     * storeServerUrls when the build is not hardcoded.
     */
    private var urls: String = ""
    private var nextDueDate: String = ""
    private var currentDate: Long = -1
    /**
     * Servers still to try. storeServerUrls writes the first one to preferences, removes it and
     * passes the rest to the presenter; when given a null or empty string it keeps the previous
     * list.
     */
    private var serverList = ArrayList<String>()
    /**
     * Holds the strings "0" to "10", refilled by each new ViewHolder;
     * getPlaylistIconForCurrentUser picks an icon index from it.
     */
    private var playlistImagesList = ArrayList<String>()
    /**
     * Created only inside a tap on a playlist whose content is downloaded. Every later presenter
     * call uses ?., so a callback arriving before such a tap starts nothing.
     */
    private var loginPresenter: LoginPresenter? = null
    /**
     * Replaced by each new ViewHolder, so sequrityApi uses whichever instance was created last.
     */
    private var getAppDNSPresenter: GetAppDNSPresenter? = null

    /**
     * Credentials of the row last tapped or long-pressed. The login callbacks read them when they
     * retry with another server, so they must be set before any presenter call.
     */
    private var currentUsername: String = ""
    private var currentPassword: String = ""
    private var currentServerURL: String = ""
    private var firstMdkey: String? = null
    private var secondMdkey: String? = null

    override fun getItemCount(): Int = settingsData.size

    // Determine the view type based on the position
    override fun getItemViewType(position: Int): Int {
        // Rows whose type is "add_playlist" get the add tile. Any other type falls back to a
        // playlist tile, and so does a position the list cannot supply, because the lookup throws
        // and the exception is caught.
        return try {
            if (settingsData[position].type == "add_playlist") VIEW_TYPE_ADD_PLAYLIST else VIEW_TYPE_PLAYLIST
        } catch (e: Exception) {
            VIEW_TYPE_PLAYLIST
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Both view types use the same multi_user_adapter layout; onBindViewHolder tells them
        // apart by setting or clearing the icon background and the type label.
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.multi_user_adapter, parent, false)
        return ViewHolder(view)
    }

    /**
     * Binds a row and attaches click, long-click and focus listeners that capture position. The
     * captured positions stay current because deletion calls notifyDataSetChanged, which rebinds
     * the rows with their new positions.
     */
    @SuppressLint("DiscouragedApi")
    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        when (getItemViewType(position)) {
            VIEW_TYPE_PLAYLIST -> {
                // Converts dp to pixels using the screen density. At density 2.0, the 10, 15 and 3
                // dp values become 20, 30 and 6 px for the sides, the top and the bottom. Any
                // failure is swallowed and leaves the layout's own padding.
                try {
                    val horizontalPaddingInDp = 10f
                    val horizontalPaddingInPx =
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            horizontalPaddingInDp,
                            context.resources.displayMetrics,
                        ).toInt()

                    val verticalItemPaddingInDp = 15f
                    val verticalItemPaddingInPx =
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            verticalItemPaddingInDp,
                            context.resources.displayMetrics,
                        ).toInt()

                    val verticalBottomItemPaddingInDp = 3f
                    val verticalBottomItemPaddingInPx =
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            verticalBottomItemPaddingInDp,
                            context.resources.displayMetrics,
                        ).toInt()

                    holder.ivProfileIcon?.setPadding(
                        horizontalPaddingInPx,
                        verticalItemPaddingInPx,
                        horizontalPaddingInPx,
                        verticalBottomItemPaddingInPx,
                    )
                } catch (e: Exception) {
                }

                // Resets the unfocused circle on each bind, because the add tile clears this
                // background and a recycled view may come from either type.
                holder.ivProfileIcon?.setBackgroundResource(R.drawable.shape_multiuser_unfocused)

                // These locals shadow the fields of the same names. The listeners copy them into
                // the fields through this@MultiUserAdapter so that later callbacks see the tapped
                // row.
                val currentPlaylistName = settingsData[position].name
                val currentPlaylistIconIndex = settingsData[position].playlistIcon
                val loginType = settingsData[position].loggedInUsing
                val currentUsername = settingsData[position].username
                val currentPassword = settingsData[position].password
                val currentServerURL = settingsData[position].magportal

                // Labels the row by its login type; the label is made visible for every playlist
                // row.
                if (loginType == AppConst.TYPE_API) {
                    holder.tvTitleUserType?.text = "Player API"
                } else if (loginType == AppConst.TYPE_ONESTREAM_API) {
                    holder.tvTitleUserType?.text = "1-Stream"
                } else if (loginType == AppConst.TYPE_CODES) {
                    holder.tvTitleUserType?.text = "ACT Codes"
                }
                holder.tvTitleUserType?.visibility = View.VISIBLE

                holder.tvProfileName?.text = currentPlaylistName

                // Set playlist icon based on the stored icon index
                var index = 0

                // If parsing throws, index stays 0, which selects the first entry of
                // profile_icons.
                try {
                    index = Common.parseIntZero(currentPlaylistIconIndex)
                } catch (_: Exception) {
                }

                // The TypedArray is recycled after the drawable is taken, as the framework
                // requires. The !! throws when the index has no drawable.
                val playlistIcons = context.resources.obtainTypedArray(R.array.profile_icons)

                // Get the selected drawable based on the index
                val selectedDrawable = playlistIcons.getDrawable(index)!!

                // Set the selected drawable to ivProfileIcon
                holder.ivProfileIcon?.setImageDrawable(selectedDrawable)

                // Recycle the TypedArray
                playlistIcons.recycle()

                // A tap shows the loader, stores the row's credentials in fields and preferences,
                // and resolves the row's database id and app type. It then checks the import state
                // 400 ms later on the main looper.
                holder.clContainer?.setOnClickListener {
                    try {
                        (context as MultiUserActivity).showShadowBehindDialog()
                    } catch (_: java.lang.Exception) {
                    }
                    if (context is MultiUserActivity) {
                        context.showProgressLoader(
                            context,
                            context.getString(R.string.loading_playlist),
                        )
                    }

                    this@MultiUserAdapter.currentUsername = currentUsername ?: ""
                    this@MultiUserAdapter.currentPassword = currentPassword ?: ""
                    this@MultiUserAdapter.currentServerURL = currentServerURL ?: ""
                    this@MultiUserAdapter.currentPlaylistName = currentPlaylistName ?: ""
                    // CODE_ACTIVATOR is a global flag. It is set to true only when the row's type
                    // equals TYPE_CODES, ignoring case, and to false otherwise.
                    val currentLoginType = settingsData[position].loggedInUsing
                    if (currentLoginType.equals(
                            AppConst.TYPE_CODES,
                            ignoreCase = true,
                        )
                    ) {
                        AppConst.CODE_ACTIVATOR = true
                    } else {
                        AppConst.CODE_ACTIVATOR = false
                    }
                    // Each write opens its own editor and uses apply, so the value is visible in
                    // memory at once and reaches disk later.
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_USERNAME, this@MultiUserAdapter.currentUsername)
                        ?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_PASSWORD, this@MultiUserAdapter.currentPassword)
                        ?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(
                            AppConst.LOGIN_PREF_SERVER_URL_MAG,
                            this@MultiUserAdapter.currentServerURL,
                        )
                        ?.apply()

                    // Only 1-Stream rows also store the address under LOGIN_PREF_SERVER_URL,
                    // because validateLoginOneStreamAPI writes no server URL of its own.
                    if (loginType == AppConst.TYPE_ONESTREAM_API) {
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_SERVER_URL, currentServerURL)?.apply()
                    }

                    // Looks up the row's id from six stored values, giving -1 when the database
                    // handler is null. The id and type are saved through Common before any login,
                    // and storeServerUrls and checkDNSAvailableInClientArea read the type back
                    // through Common.getCurrentAPPType.
                    val currentLoggedInUser = Common.multiUserDBHandler?.getAutoIdLoggedInUser(
                        this@MultiUserAdapter.currentPlaylistName,
                        this@MultiUserAdapter.currentUsername,
                        this@MultiUserAdapter.currentPassword,
                        this@MultiUserAdapter.currentServerURL,
                        loginType,
                        settingsData[position].magportal2,
                    ) ?: -1
                    Common.setUserID(currentLoggedInUser, context)
                    Common.setCurrentAPPType(loginType, context)

                    // Check whether the live streams of this playlist were already downloaded
                    val tempCurrentPlaylist = currentLoggedInUser
                    val handler = Handler(Looper.getMainLooper())
                    // Delay the execution by 400 milliseconds
                    val delayMillis: Long = 400
                    // The playlist counts as downloaded when any import status row equals
                    // DOWNLOADED_STATUS. A null or empty status list means it is not downloaded.
                    handler.postDelayed({
                        var status: ArrayList<ImportStatusModel>? = ArrayList()
                        status = Common.liveStreamDBHandler?.getdateDBStatus(
                            tempCurrentPlaylist,
                        )
                        var isDownloaded = false
                        if (status != null && status.isNotEmpty()) {
                            for (statusModel in status) {
                                if (statusModel.status == AppConst.DOWNLOADED_STATUS) {
                                    isDownloaded = true
                                }
                            }
                        }

                        if (isDownloaded) {
                            // Downloaded okay with list
                            loginPreferencesSharedPref?.edit()?.putString(
                                AppConst.LOGIN_PREF_PLAYLIST_ICON,
                                settingsData[position].playlistIcon,
                            )?.apply()
                            loginPreferencesSharedPref?.edit()
                                ?.putString(AppConst.LOGIN_PREF_PLAYLIST_NAME, currentPlaylistName)
                                ?.apply()

                            // The presenter must exist before sequrityApi is called. The DNS
                            // result ends in checkDNSAvailableInClientArea, which logs in through
                            // loginPresenter.
                            loginPresenter = LoginPresenter(this@MultiUserAdapter, context)
                            // With HARDCODED set, API rows call validateLogin and 1-Stream rows
                            // request a token, so only those two types start a login here.
                            // Otherwise the server list is fetched first through sequrityApi.
                            if (AppConst.HARDCODED) {
                                if (loginType == AppConst.TYPE_API) {
                                    loginPresenter?.validateLogin(
                                        this@MultiUserAdapter.currentUsername,
                                        this@MultiUserAdapter.currentPassword,
                                    )
                                } else if (loginType == AppConst.TYPE_ONESTREAM_API) {
                                    loginPresenter?.validateAndGetAuthTokenOneStream(
                                        this@MultiUserAdapter.currentUsername,
                                        this@MultiUserAdapter.currentPassword,
                                    )
                                }
                            } else {
                                sequrityApi()
                            }
                        } else {
                            // not downloaded yet
                            loginPreferencesSharedPref?.edit()?.putString(
                                AppConst.LOGIN_PREF_USERNAME,
                                this@MultiUserAdapter.currentUsername,
                            )?.apply()
                            loginPreferencesSharedPref?.edit()?.putString(
                                AppConst.LOGIN_PREF_PASSWORD,
                                this@MultiUserAdapter.currentPassword,
                            )?.apply()
                            loginPreferencesSharedPref?.edit()?.putString(
                                AppConst.LOGIN_PREF_SERVER_URL_MAG,
                                this@MultiUserAdapter.currentServerURL,
                            )?.apply()

                            // For a playlist that is not downloaded, the loader is closed and a
                            // dialog that cannot be cancelled offers an import. Its dismiss
                            // listener calls hideShadowBehindDialog, and the shadow is shown after
                            // show() returns.
                            dismissProgressLoader()

                            // This cast is outside any try, so this branch needs context to be a
                            // MultiUserActivity.
                            val customDialogNoContentAvailable =
                                CustomDialogNoContentAvailable(context as MultiUserActivity)
                            customDialogNoContentAvailable.setCanceledOnTouchOutside(
                                false,
                            )
                            customDialogNoContentAvailable.setCancelable(false)
                            customDialogNoContentAvailable.show()
                            customDialogNoContentAvailable.setOnDismissListener {
                                try {
                                    (context as MultiUserActivity).hideShadowBehindDialog()
                                } catch (_: java.lang.Exception) {
                                }
                            }
                            try {
                                (context as MultiUserActivity).showShadowBehindDialog()
                            } catch (_: java.lang.Exception) {
                            }
                        }
                    }, delayMillis)
                }

                // A long press repeats the tap's bookkeeping and saves the row's user id and type
                // through Common. deletePlaylist later reads both from there, not from the row.
                holder.clContainer?.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(view: View?): Boolean {
                        this@MultiUserAdapter.currentUsername = currentUsername ?: ""
                        this@MultiUserAdapter.currentPassword = currentPassword ?: ""
                        this@MultiUserAdapter.currentServerURL = currentServerURL ?: ""
                        this@MultiUserAdapter.currentPlaylistName = currentPlaylistName ?: ""
                        val currentLoginType = settingsData[position].loggedInUsing
                        if (currentLoginType.equals(
                                AppConst.TYPE_CODES,
                                ignoreCase = true,
                            )
                        ) {
                            AppConst.CODE_ACTIVATOR = true
                        } else {
                            AppConst.CODE_ACTIVATOR = false
                        }
                        val userID = Common.multiUserDBHandler?.getAutoIdLoggedInUser(
                            this@MultiUserAdapter.currentPlaylistName,
                            this@MultiUserAdapter.currentUsername,
                            this@MultiUserAdapter.currentPassword,
                            this@MultiUserAdapter.currentServerURL,
                            settingsData[position].loggedInUsing,
                            settingsData[position].magportal2,
                        )
                            ?: -1
                        Common.setCurrentAPPType(
                            settingsData[position].loggedInUsing,
                            context,
                        )
                        Common.setUserID(userID, context)
                        // view!! relies on the framework passing the pressed view. Returning true
                        // consumes the event, so no click follows the long press.
                        popmenu(
                            holder, position,
                            this@MultiUserAdapter.currentPlaylistName, view!!,
                            this@MultiUserAdapter.currentUsername,
                            this@MultiUserAdapter.currentPassword,
                            this@MultiUserAdapter.currentServerURL,
                        )
                        return true
                    }
                })
            }

            VIEW_TYPE_ADD_PLAYLIST -> {
                // The add tile hides the type label and clears the circle background that playlist
                // rows use.
                holder.tvTitleUserType?.visibility = View.GONE
                // Set background to null to remove circular background
                holder.ivProfileIcon?.background = null

                holder.ivProfileIcon?.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.box_add_playlist,
                    ),
                )
                holder.tvProfileName?.text =
                    context.resources.getString(R.string.add_playlist)

                // Sets CODE_ACTIVATOR from this row's type, then replaces this screen with
                // LoginActivity.
                holder.clContainer?.setOnClickListener { view ->
                    val currentLoginType = settingsData[position].loggedInUsing
                    if (currentLoginType.equals(
                            AppConst.TYPE_CODES,
                            ignoreCase = true,
                        )
                    ) {
                        AppConst.CODE_ACTIVATOR = true
                    } else {
                        AppConst.CODE_ACTIVATOR = false
                    }
                    proceedToLoginActivity()
                }
            }
        }

        // Attached to both view types. On focus loss the listener looks up the type again to
        // restore the matching background.
        holder.clContainer?.onFocusChangeListener =
            OnFocusChangeAccountListener(holder, position)
    }

    /**
     * Acts only on request code 1 with success true; other codes do nothing. For a body with
     * status "true", it stores the su value in urls and RavSharedPrefrences. It then compares the
     * sc value, ignoring case, with an MD5 of su, the stored salt and Common.getRandomNumber
     * joined with "*". A mismatch or any other status closes the loader and shows an error. An
     * empty body returns early. A missing key makes getString throw, which the catch ends with no
     * message.
     */
    override fun onPostSuccess(body: String?, code: Int, success: Boolean) {
        if (success) {
            try {
                when (code) {
                    1 -> {
                        try {
                            if (body == null || body.isEmpty()) {
                                return
                            }
                            // Common.jsonObj is shared state, replaced by each parsed body.
                            Common.jsonObj = JSONObject(body)

                            val isSuccess =
                                Common.jsonObj?.getString("status") ?: ""
                            when {
                                isSuccess.equals("true", ignoreCase = true) -> {
                                    urls = Common.jsonObj?.getString("su") ?: ""
                                    nextDueDate = Common.jsonObj?.getString("ndd") ?: ""
                                    currentDate = System.currentTimeMillis()

                                    RavSharedPrefrences.set_authurl(
                                        context,
                                        Common.jsonObj?.optString("su") ?: "",
                                    )
                                    secondMdkey =
                                        Common.md5(
                                            Common.jsonObj?.optString("su") + "*" + RavSharedPrefrences.get_salt(
                                                context,
                                            ) + "*" +
                                                    Common.getRandomNumber(),
                                        )

                                    val isValidMD5 =
                                        Common.jsonObj?.getString("sc").equals(secondMdkey, ignoreCase = true)
                                    if (!isValidMD5) {
                                        onFinish()
                                        onFailed(context.resources.getString(R.string.could_not_connect))
                                    }
                                }

                                else -> {
                                    onFinish()
                                    onFailed(context.resources.getString(R.string.status_suspend))
                                }
                            }
                        } catch (_: Exception) {
                        }
                    }
                }
            } catch (_: Exception) {
            }
        } else {
            // A failed request closes the loader and reports could_not_connect.
            onFinish()
            onFailed(context.resources.getString(R.string.could_not_connect))
        }
    }

    /**
     * Finds the four views with non-null casts, so the layout must contain all four ids or
     * construction throws. Each new holder also refills playlistImagesList and replaces
     * getAppDNSPresenter.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivProfileIcon: ImageView? = null
        var tvProfileName: TextView? = null
        var tvTitleUserType: TextView? = null
        var clContainer: ConstraintLayout? = null

        init {
            ivProfileIcon = itemView.findViewById<View>(R.id.iv_playlist_icon) as ImageView
            tvProfileName = itemView.findViewById<View>(R.id.tv_profile_name) as TextView
            tvTitleUserType = itemView.findViewById<View>(R.id.tv_title_user_type) as TextView
            clContainer = itemView.findViewById<View>(R.id.cl_container) as ConstraintLayout

            arrangePlaylistImagesArray()
            getAppDNSPresenter = GetAppDNSPresenter(this@MultiUserAdapter, context)
        }
    }

    //    ***** Utils  ****
    private fun proceedToLoginActivity() {
        // Posted to the main looper, so the screen switch runs after the current click handling.
        // Nothing happens unless context is a MultiUserActivity, which is started from and then
        // finished.
        Handler(Looper.getMainLooper()).post {
            val fade = Fade()
            if (context is MultiUserActivity) {
                context.startActivity(
                    Intent(
                        context,
                        LoginActivity::class.java,
                    ),
                )
                context.finish()
            }
        }
    }

    /**
     * Waits 200 ms, closes the loader and the shadow, then starts the dashboard fresh and finishes
     * the current activity. Any AppCompatActivity context works here, not only MultiUserActivity.
     */
    private fun proceedToDashboard() {
        Handler(Looper.getMainLooper()).postDelayed({
            dismissProgressLoader()
            try {
                (context as MultiUserActivity).hideShadowBehindDialog()
            } catch (_: java.lang.Exception) {
            }
            if (context is AppCompatActivity) {
                Common.startDashboardAsFreshInstance(context)
                context.finish()
            }
        }, 200)
    }

    /**
     * Called from the no-content dialog's Retry button; replaces this screen with
     * ImportDataActivity.
     */
    private fun proceedToImportActivity() {
        if (context is MultiUserActivity) {
            context.startActivity(
                Intent(
                    context,
                    ImportDataActivity::class.java,
                ),
            )
            context.finish()
        }
    }

    /**
     * Deletes the playlist whose id Common.getUserID holds, which the long press set. The
     * arguments are used only to decide whether the saved login preferences belong to this
     * playlist, and to name it in the toast. The work runs in the activity's lifecycleScope on the
     * main dispatcher; only the database deletion moves to IO.
     */
    private fun deletePlaylist(
        name: String?,
        username: String?,
        password: String?,
        magportal: String?,
        position: Int,
    ) {
        if (context is MultiUserActivity) {
            context.lifecycleScope.launch(Dispatchers.Main) {
                // The !! throws if no app type is saved; the long press saves one before the menu
                // opens.
                val type = Common.getCurrentAPPType(context)!!
                val currentPlaylistId = Common.getUserID(context)
                context.showProgressLoader(
                    context,
                    context.getString(R.string.deleting_playlist),
                )
                // Run the deletion on a background thread
                withContext(Dispatchers.IO) {
                    // Suspends until the IO work ends, so the checks below see the database after
                    // the deletion.
                    deletePlaylistFromDatabase(currentPlaylistId, type)
                }

                // Clean settings preference having this user information
                val savedPlaylistName =
                    loginPreferencesSharedPref?.getString(
                        AppConst.LOGIN_PREF_PLAYLIST_NAME,
                        "",
                    )
                val savedUsername =
                    loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_USERNAME, "")
                val savedPassword =
                    loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_PASSWORD, "")
                val savedMagportal =
                    loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SERVER_URL_MAG, "")

                // Login preferences are cleared only when all four arguments are non-null and
                // match the saved name, username and password, with the server URL containing the
                // saved one. Settings preferences are cleared on every deletion.
                if (name != null &&
                    username != null &&
                    password != null &&
                    magportal != null
                ) {
                    if (name == savedPlaylistName &&
                        magportal.contains(savedMagportal!!) &&
                        username == savedUsername &&
                        password == savedPassword
                    ) {
                        loginPreferencesSharedPref?.edit()?.clear()?.apply()
                    }
                }
                // Clearing
                settingsPreferencesSharedPref?.edit()?.clear()?.apply()

                // Check this playlist deleted successfully or not?
                val checkIfValueStillExists = Common.multiUserDBHandler?.checkUserExists(
                    currentPlaylistId,
                )

                // checkUserExists returning 0 means the row is gone. Any other value, including
                // null when the handler is missing, leads to the error dialog.
                dismissProgressLoader()

                // Closes the confirmation dialog and any earlier error dialog before the outcome
                // is shown.
                if (customDialogDeleteUser != null && customDialogDeleteUser?.isShowing == true) {
                    customDialogDeleteUser?.dismiss()
                }

                if (customDialogPlaylistDeletionError != null && customDialogPlaylistDeletionError?.isShowing == true) {
                    customDialogPlaylistDeletionError?.dismiss()
                }

                if (checkIfValueStillExists == 0) {
                    // After 1500 ms the row is removed from settingsData and the list is
                    // refreshed, so rows after it move up one position. The toast then names the
                    // deleted playlist.
                    Handler(Looper.getMainLooper()).postDelayed({
                        // Remove data from dashboard list
                        settingsData.removeAt(position)
                        // Notify the adapter that an item has been removed
                        notifyItemRemoved(position)
                        notifyItemRangeChanged(position, settingsData.size)
                        notifyDataSetChanged()
                        Toast.makeText(
                            context,
                            context.resources.getString(R.string.item_deleted) +
                                "  " + name,
                            Toast.LENGTH_SHORT,
                        ).show()
                        try {
                            context.hideShadowBehindDialog()
                        } catch (e: Exception) {
                        }
                    }, 1500)
                } else {
                    // Shows a new error dialog only if none is showing; its Retry button calls
                    // deletePlaylist again with the selected fields.
                    if (customDialogPlaylistDeletionError == null || customDialogPlaylistDeletionError?.isShowing == false) {
                        customDialogPlaylistDeletionError =
                            CustomDialogPlaylistDeletionError(context)
                        customDialogPlaylistDeletionError?.setCanceledOnTouchOutside(
                            false,
                        )
                        customDialogPlaylistDeletionError?.setCancelable(false)
                        customDialogPlaylistDeletionError?.show()
                        customDialogPlaylistDeletionError?.setOnDismissListener {
                            try {
                                context.hideShadowBehindDialog()
                            } catch (_: java.lang.Exception) {
                            }
                        }
                        try {
                            context.showShadowBehindDialog()
                        } catch (_: java.lang.Exception) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses custom_layout_no_content_available, and its Activity parameter shadows the adapter's
     * context inside the dialog. Retry dismisses the dialog and opens ImportDataActivity; the
     * other button only dismisses it.
     */
    inner class CustomDialogNoContentAvailable(
        private val context: Activity,
    ) : Dialog(context) {
        var tvLogout: TextView? = null
        var btnRetry: LinearLayout? = null
        var btnLogout: LinearLayout? = null
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_no_content_available)
            btnRetry = findViewById(R.id.btn_retry)
            btnLogout = findViewById(R.id.btn_logout)
            tvLogout = findViewById(R.id.tv_logout)
            tvTitle = findViewById(R.id.tv_title)
            tvMessage = findViewById(R.id.tv_message)

            tvLogout?.text = context.getString(R.string.cancel)
            tvMessage?.text = context.getString(R.string.need_todownload_playlists)
            tvMessage?.text = context.getString(R.string.playlist_is_empty)
            // Retry gets the initial focus, so the first select press goes to the import path.
            btnRetry?.requestFocus()
            btnRetry?.setOnClickListener {
                dismiss()
                proceedToImportActivity()
            }
            btnLogout?.setOnClickListener {
                dismiss()
            }
        }
    }

    /**
     * Confirmation for deleting one playlist, built on the custom_layout_exit_app layout with its
     * texts replaced. Yes copies the constructor values into the adapter's selected fields, which
     * the error dialog's Retry reuses, and calls deletePlaylist without dismissing. deletePlaylist
     * closes the dialog when it finishes.
     */
    inner class CustomDialogDeleteUser(
        private val activity: Activity,
        private val selected_name: String?,
        private val selected_username: String?,
        private val selected_password: String?,
        private val selected_magportal: String?,
        private val listPosition: Int,
    ) : Dialog(activity) {
        private var btnYes: LinearLayout? = null
        private var btnNo: LinearLayout? = null
        private var tvPositiveButton: TextView? = null
        private var tvNegativeButton: TextView? = null
        private var dialogMessage: TextView? = null
        private var dialogTitle: TextView? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_exit_app)
            btnYes = findViewById(R.id.btn_exit)
            btnNo = findViewById(R.id.btn_cancel)
            tvPositiveButton = findViewById(R.id.tv_positive_button)
            tvNegativeButton = findViewById(R.id.tv_negative_button)
            dialogMessage = findViewById(R.id.title_exit_app)
            dialogTitle = findViewById(R.id.container_top)
            // This OnFocusChangeAccountListener is the dialog's own inner class, which takes no
            // arguments. It is not the adapter's class of the same name that takes a holder.
            btnYes?.onFocusChangeListener = OnFocusChangeAccountListener()
            btnNo?.onFocusChangeListener = OnFocusChangeAccountListener()
            dialogMessage?.text = context.resources.getString(R.string.delete_message)
            tvPositiveButton?.text = context.resources.getString(R.string.yes)
            tvNegativeButton?.text = context.resources.getString(R.string.no)
            dialogTitle?.text = context.getString(R.string.delete_playlist)
            btnYes?.requestFocus()
            btnYes?.setOnClickListener {
                try {
                    this@MultiUserAdapter.selectedName = selected_name
                    this@MultiUserAdapter.selectedUsername = selected_username
                    this@MultiUserAdapter.selectedPassword = selected_password
                    this@MultiUserAdapter.selectedMagportal = selected_magportal
                    this@MultiUserAdapter.selectedListPosition = listPosition

                    deletePlaylist(
                        this@MultiUserAdapter.selectedName,
                        this@MultiUserAdapter.selectedUsername,
                        this@MultiUserAdapter.selectedPassword,
                        this@MultiUserAdapter.selectedMagportal,
                        this@MultiUserAdapter.selectedListPosition,
                    )
                } catch (_: Exception) {
                }
            }
            // No hides the shadow and dismisses the dialog; the dismiss listener from
            // showDeleteUserDialog hides the shadow as well.
            btnNo?.setOnClickListener {
                try {
                    (context as MultiUserActivity).hideShadowBehindDialog()
                } catch (e: Exception) {
                }
                dismiss()
            }
        }

        /**
         * Colours the focused button's label white and an unfocused one with the theme's
         * colorOnSurface. The label is chosen by the view's tag, "btn_exit" or "btn_cancel"; views
         * with other tags are left alone, and errors are swallowed.
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                try {
                    var colorIndex = R.color.white
                    if (hasFocus) {
                        if (v?.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    context.resources,
                                    colorIndex,
                                    null,
                                ),
                            )
                        } else if (v?.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(
                                ResourcesCompat.getColor(
                                    context.resources,
                                    colorIndex,
                                    null,
                                ),
                            )
                        }
                    } else {
                        colorIndex = Common.getColorAccordingToTheme(
                            context,
                            com.google.android.material.R.attr.colorOnSurface,
                        )
                        if (v?.tag == "btn_exit") {
                            tvPositiveButton?.setTextColor(colorIndex)
                        } else if (v?.tag == "btn_cancel") {
                            tvNegativeButton?.setTextColor(colorIndex)
                        }
                    }
                } catch (_: java.lang.Exception) {
                }
            }
        }
    }

    /**
     * Reuses the no-content layout with fixed English texts. Retry dismisses and calls
     * deletePlaylist with the fields stored by the confirmation dialog. deletePlaylist reads the
     * id from Common.getUserID, so a retry targets the same playlist only if no other row was
     * long-pressed in between.
     */
    inner class CustomDialogPlaylistDeletionError(
        private val context: Activity,
    ) : Dialog(context) {
        var tvLogout: TextView? = null
        var btnRetry: LinearLayout? = null
        var btnLogout: LinearLayout? = null
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_no_content_available)
            btnRetry = findViewById(R.id.btn_retry)
            btnLogout = findViewById(R.id.btn_logout)
            tvLogout = findViewById(R.id.tv_logout)
            tvTitle = findViewById(R.id.tv_title)
            tvMessage = findViewById(R.id.tv_message)

            tvLogout?.text = "Cancel"
            tvMessage?.text = "Unable to delete the playlist. Do you want to retry again?"
            tvTitle?.text = "Error"
            btnRetry?.requestFocus()
            btnRetry?.setOnClickListener {
                dismiss()
                deletePlaylist(
                    selectedName,
                    selectedUsername,
                    selectedPassword,
                    selectedMagportal,
                    selectedListPosition,
                )
            }
            btnLogout?.setOnClickListener {
                dismiss()
            }
        }
    }

    override fun atStart() {
    }

    /**
     * Posts to the main looper so the toast is made there, whichever thread calls this. A null
     * message shows an empty toast.
     */
    override fun onFailed(message: String?) {
        Handler(Looper.getMainLooper()).post {
            try {
                Common.showToast(context, message ?: "")
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Posted to the main looper like onFailed; hides the shadow and then the loader.
     */
    override fun onFinish() {
        Handler(Looper.getMainLooper()).post {
            try {
                (context as MultiUserActivity).hideShadowBehindDialog()
                dismissProgressLoader()
            } catch (_: java.lang.Exception) {
            }
        }
    }

    /**
     * Uses two separate try blocks. The loader is dismissed only for a MultiUserActivity, and the
     * shadow is still hidden if that step fails.
     */
    private fun dismissProgressLoader() {
        try {
            if (context is MultiUserActivity) {
                context.dismissProgressLoader()
            }
        } catch (_: java.lang.Exception) {
        }
        try {
            (context as MultiUserActivity).hideShadowBehindDialog()
        } catch (_: java.lang.Exception) {
        }
    }

    override fun onPostError(code: Int) {
    }

    override fun stopLoader(message: String?) {

    }

    /**
     * Falls back to loginFailed, which starts again from the full server list.
     */
    override fun magFailedtoLogin(message: String?) {
        loginFailed()
    }

    override fun reValidateLogin(
        callback: LoginCallback?,
        message: String?,
        index: Int,
        dnsList: ArrayList<String>?,
    ) {
    }

    /**
     * Result of one attempt in the multi-server API login. With both info objects present, auth 1
     * and status "Active", it stores the account and server details. A new playlist is registered
     * and opens ImportDataActivity; an existing one goes to the dashboard. Without the info
     * objects it tries the next address in dnsList. With ["one","two"] it writes "one" and retries
     * with ["two"], then with [], and the next failure reports invalid_server_response.
     */
    override fun validateloginMultiDNS(
        callback: LoginCallback?,
        fromWhere: String?,
        dnsList: ArrayList<String>?,
    ) {
        val status: String?
        if (callback?.userLoginInfo != null &&
            callback.serverInfo != null
        ) {
            if (callback.userLoginInfo != null) {
                if (callback.userLoginInfo?.auth != null && (callback.userLoginInfo?.auth == 1)) {
                    val currentStatus = callback.userLoginInfo?.status
                    if (currentStatus == "Active") {
                        val username = callback.userLoginInfo?.username
                        val password = callback.userLoginInfo?.password ?: ""
                        val port = callback.serverInfo?.port
                        val url = (callback.serverInfo?.url)
                        val expDate = callback.userLoginInfo?.expDate
                        val isTrial = callback.userLoginInfo?.isTrial
                        val activeCons = callback.userLoginInfo?.activeCons
                        val createdAt = callback.userLoginInfo?.createdAt
                        val maxConn = callback.userLoginInfo?.maxConnections
                        val serverProtocol = callback.serverInfo?.serverProtocal
                        val httpsPort = callback.serverInfo?.httpsPort
                        val rtmpPort = callback.serverInfo?.rtmpPort
                        val timezone = callback.serverInfo?.timezone

                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_USERNAME, username)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(
                                AppConst.LOGIN_PREF_PASSWORD,
                                password,
                            )
                            ?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_SERVER_PORT, port)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(
                                AppConst.LOGIN_PREF_SERVER_URL,
                                url,
                            )
                            ?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_EXP_DATE, expDate)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(
                                AppConst.LOGIN_PREF_IS_TRIAL,
                                isTrial,
                            )
                            ?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_ACTIVE_CONS, activeCons)
                            ?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(
                                AppConst.LOGIN_PREF_CREATE_AT,
                                createdAt,
                            )?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(
                                AppConst.LOGIN_PREF_MAX_CONNECTIONS,
                                maxConn,
                            )
                            ?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_SERVER_PROTOCOL, serverProtocol)
                            ?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(
                                AppConst.LOGIN_PREF_SERVER_HTTPS_PORT,
                                httpsPort,
                            )
                            ?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_SERVER_RTMP_PORT, rtmpPort)
                            ?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_SERVER_TIME_ZONE, timezone)
                            ?.apply()

                        // The allowed format defaults to "ts" only when no value is saved.
                        if (settingsPreferencesSharedPref?.getString(
                                AppConst.LOGIN_PREF_ALLOWED_FORMAT,
                                "",
                            ) == ""
                        ) {
                            settingsPreferencesSharedPref?.edit()
                                ?.putString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "ts")?.apply()
                        }

                        // getString returns defaultTimeFormat when the key is missing, so only a
                        // saved empty string is overwritten with the default.
                        var timeFormatValue = ""
                        if (settingsPreferencesSharedPref != null) {
                            timeFormatValue = settingsPreferencesSharedPref.getString(
                                AppConst.LOGIN_PREF_TIME_FORMAT,
                                AppConst.defaultTimeFormat,
                            ).toString()
                        }
                        if (timeFormatValue == "") {
                            settingsPreferencesSharedPref?.edit()?.putString(
                                AppConst.LOGIN_PREF_TIME_FORMAT,
                                AppConst.defaultTimeFormat,
                            )?.apply()
                        }
                        Common.setCurrentAPPType(AppConst.TYPE_API, context)

                        // The address read here is the one the failover last wrote, so a new entry
                        // records the server that answered.
                        val currentServerURL = loginPreferencesSharedPref?.getString(
                            AppConst.LOGIN_PREF_SERVER_URL_MAG,
                            "",
                        )
                        // Called before the registration check, so the icon counter advances even
                        // for a playlist that is already registered.
                        val playlistIconIndex = getPlaylistIconForCurrentUser()
                        // The !! throws if the database handler is null.
                        val isRegistered = Common.multiUserDBHandler?.checkregistration(
                            currentPlaylistName,
                            currentUsername,
                            currentPassword,
                            currentServerURL,
                            AppConst.TYPE_API,
                            url,
                        )!!
                        if (!isRegistered) {
                            Common.multiUserDBHandler?.addmultiusers(
                                currentPlaylistName,
                                username,
                                password,
                                currentServerURL,
                                url,
                                AppConst.TYPE_API,
                                playlistIconIndex,
                            )

                            // Reads back the new row's id and makes it the current user before the
                            // screen changes.
                            val lastIdInserted = Common.multiUserDBHandler?.getAutoIdLoggedInUser(
                                currentPlaylistName,
                                username,
                                password,
                                currentServerURL,
                                AppConst.TYPE_API,
                                url,
                            )!!

                            loginPreferencesSharedPref?.edit()
                                ?.putString(
                                    AppConst.LOGIN_PREF_PASSWORD,
                                    password,
                                )
                                ?.apply()
                            Common.setUserID(
                                lastIdInserted,
                                context,
                            )
                            loginPreferencesSharedPref?.edit()?.putString(
                                AppConst.LOGIN_PREF_PLAYLIST_NAME,
                                currentPlaylistName,
                            )?.apply()
                            loginPreferencesSharedPref?.edit()?.putString(
                                AppConst.LOGIN_PREF_USERNAME,
                                username,
                            )?.apply()
                            loginPreferencesSharedPref?.edit()?.putString(
                                AppConst.LOGIN_PREF_PLAYLIST_ICON,
                                playlistIconIndex,
                            )?.apply()

                            // The toast is posted to the main looper, and onFinish posts as well,
                            // so both run after this callback returns.
                            Handler(Looper.getMainLooper()).post {
                                try {
                                    Common.showToast(context, context.getString(R.string.user_added))
                                } catch (_: java.lang.Exception) {
                                }
                            }

                            onFinish()
                            if (context is MultiUserActivity) {
                                context.startActivity(
                                    Intent(
                                        context,
                                        ImportDataActivity::class.java,
                                    ),
                                )
                                context.finish()
                            }
                        } else {
                            // An existing playlist goes straight to the dashboard and keeps the
                            // user id saved when its row was tapped.
                            proceedToDashboard()
                        }
                    } else {
                        onFinish()
                        status = context.getString(R.string.your_account_is_invalid_or_has_expired)
                        onFailed(status)
                    }
                } else {
                    onFinish()
                    status = context.getString(R.string.invalid_details)
                    // invalid_details is shown only when fromWhere equals VALIDATE_LOGIN; other
                    // callers get only the loader closed.
                    if (fromWhere == AppConst.VALIDATE_LOGIN) {
                        onFailed(status)
                    }
                }
            } else {
                onFinish()
                status = context.getString(R.string.invalid_server_response)
                onFailed(status)
            }
        } else {
            if (dnsList != null && dnsList.size > 0) {
                try {
                    // Login using the next DNS
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, dnsList[0].trim())
                        ?.apply()
                    // The used address is removed before the call, so the list shrinks with each
                    // attempt and the chain ends when it is empty.
                    dnsList.removeAt(0)
                    loginPresenter?.validateLoginMultiDns(
                        currentUsername,
                        currentPassword,
                        dnsList,
                    )
                } catch (_: IOException) {
                }
            } else {
                onFinish()
                onFailed(context.resources.getString(R.string.invalid_server_response))
            }
        }
    }

    override fun stopLoaderMultiDNS(dnsList: ArrayList<String>?, message: String?) {
    }

    /**
     * Same failover as validateloginMultiDNS: it writes the next address, removes it and retries
     * with the rest. A null or empty list ends with a fixed expired-account message.
     */
    override fun magFailedtoLoginMultiDNS(dnsList: ArrayList<String>?, message: String?) {
        if (dnsList != null && dnsList.size > 0) {
            try {
                // Login using the next DNS
                loginPreferencesSharedPref?.edit()
                    ?.putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, dnsList[0].trim())
                    ?.apply()
                dnsList.removeAt(0)
                loginPresenter?.validateLoginMultiDns(
                    currentUsername,
                    currentPassword,
                    dnsList,
                )
            } catch (_: IOException) {
            }
        } else {
            onFinish()
            onFailed("Your Account is invalid or has expired !")
        }
    }

    /**
     * Result of a single-server API login. On auth 1 and status "Active" it saves the account and
     * server fields and fills the format defaults. It then clears homeFragmentPosterList, sets
     * needToCheckAdultBlockStatus and goes to the dashboard. Another status shows invalid_status
     * followed by that status, and auth other than 1 shows invalid_playlist_credentials. A null
     * callback or missing info falls back to loginFailed and the server list.
     */
    override fun validateLogin(callback: LoginCallback?, status: String?) {
        if (callback?.userLoginInfo != null && callback.serverInfo != null) {
            if (callback.userLoginInfo != null) {
                if (callback.userLoginInfo?.auth != null && (callback.userLoginInfo?.auth == 1)) {
                    val currentStatus = callback.userLoginInfo?.status
                    if (currentStatus == "Active") {
                        val username = callback.userLoginInfo?.username
                        val password =
                            callback.userLoginInfo?.password
                        val port =
                            callback.serverInfo?.port
                        val url =
                            callback.serverInfo?.url
                        val expDate =
                            callback.userLoginInfo?.expDate
                        val isTrial =
                            callback.userLoginInfo?.isTrial
                        val activeCons =
                            callback.userLoginInfo?.activeCons
                        val createdAt =
                            callback.userLoginInfo?.createdAt
                        val maxConn =
                            callback.userLoginInfo?.maxConnections
                        val outputFormats = callback.userLoginInfo?.allowedOutputFormats
                        val serverProtocol =
                            callback.serverInfo?.serverProtocal
                        val httpsPort =
                            callback.serverInfo?.httpsPort
                        val rtmpPort =
                            callback.serverInfo?.rtmpPort
                        val timezone =
                            callback.serverInfo?.timezone
                        var format = ""
                        if (outputFormats != null &&
                            outputFormats.size != 0
                        ) {
                            format = outputFormats[0]
                        }

                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_USERNAME, username)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(
                                AppConst.LOGIN_PREF_PASSWORD,
                                password,
                            )
                            ?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_SERVER_PORT, port)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(
                                AppConst.LOGIN_PREF_SERVER_URL,
                                url,
                            )
                            ?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_EXP_DATE, expDate)?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(
                                AppConst.LOGIN_PREF_IS_TRIAL,
                                isTrial,
                            )
                            ?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_ACTIVE_CONS, activeCons)
                            ?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(
                                AppConst.LOGIN_PREF_CREATE_AT,
                                createdAt,
                            )?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(
                                AppConst.LOGIN_PREF_MAX_CONNECTIONS,
                                maxConn,
                            )
                            ?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_SERVER_PROTOCOL, serverProtocol)
                            ?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(
                                AppConst.LOGIN_PREF_SERVER_HTTPS_PORT,
                                httpsPort,
                            )
                            ?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_SERVER_RTMP_PORT, rtmpPort)
                            ?.apply()
                        loginPreferencesSharedPref?.edit()
                            ?.putString(AppConst.LOGIN_PREF_SERVER_TIME_ZONE, timezone)
                            ?.apply()

                        if (settingsPreferencesSharedPref?.getString(
                                AppConst.LOGIN_PREF_ALLOWED_FORMAT,
                                "",
                            ) == ""
                        ) {
                            settingsPreferencesSharedPref?.edit()
                                ?.putString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "ts")?.apply()
                        }

                        var timeFormatValue = ""
                        if (settingsPreferencesSharedPref != null) {
                            timeFormatValue = settingsPreferencesSharedPref.getString(
                                AppConst.LOGIN_PREF_TIME_FORMAT,
                                AppConst.defaultTimeFormat,
                            ).toString()
                        }
                        if (timeFormatValue == "") {
                            settingsPreferencesSharedPref?.edit()?.putString(
                                AppConst.LOGIN_PREF_TIME_FORMAT,
                                AppConst.defaultTimeFormat,
                            )?.apply()
                        }
                        Common.setCurrentAPPType(AppConst.TYPE_API, context)
                        AppConst.homeFragmentPosterList.clear()
                        AppConst.needToCheckAdultBlockStatus = true
                        proceedToDashboard()
                    } else {
                        onFinish()

                        val message =
                            "${context.resources.getString(R.string.invalid_status)} $currentStatus"
                        onFailed(message)
                    }
                } else {
                    onFinish()
                    onFailed(context.resources.getString(R.string.invalid_playlist_credentials))
                }
            } else {
                onFinish()
                onFailed(context.resources.getString(R.string.invalid_server_response))
            }
        } else {
            loginFailed()
        }
    }

    override fun validateLoginActivation(code: String?, body: String?) {
    }

    override fun validateLoginActivationFailed(message: String?) {
    }

    /**
     * Result of the 1-Stream login made with the token. The saved password comes from
     * currentPassword, not from the response; trial status is saved as "N/A", and the creation
     * date is reformatted first. Active accounts go to the dashboard with the 1-Stream app type;
     * other cases close the loader and show an error.
     */
    override fun validateLoginOneStreamAPI(callback: LoginCallbackOneStream?) {
        if (callback?.userInfo != null &&
            callback.serverInfo != null
        ) {
            val auth = callback.userInfo?.auth
            // A numeric auth such as 1.0 gives 1. Any other value is converted through its text,
            // so "1" also gives 1.
            val authValue = if (auth is Number) auth.toInt() else auth.toString().toInt()
            if (authValue == 1) {
                if (callback.userInfo?.status == "Active") {
                    val username = callback.userInfo?.username
                    val password =
                        currentPassword
                    val expDate = callback.userInfo?.expireAt
                    val activeCons = callback.userInfo?.activeConnections
                    val createdAt = callback.userInfo?.createdAt
                    val maxConn = callback.userInfo?.maxConnections
                    val timezone = callback.serverInfo?.timeZone

                    // Formats the date as the full month name, a two-digit day and a four-digit
                    // year in the default locale. If the conversion returns null, the raw
                    // createdAt is saved unchanged.
                    val userInputDate =
                        Common.convertOneStreamDateTimeStringToHumanReadableDate(createdAt)
                    val outputFormat: DateFormat = SimpleDateFormat("MMMM dd, yyyy")
                    var formattedDate = createdAt
                    if (userInputDate != null) {
                        formattedDate = outputFormat.format(userInputDate).toString()
                    }

                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_USERNAME, username)?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(
                            AppConst.LOGIN_PREF_PASSWORD,
                            password,
                        )?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_EXP_DATE, expDate)?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_ACTIVE_CONS, activeCons)?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(
                            AppConst.LOGIN_PREF_CREATE_AT,
                            formattedDate,
                        )?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(
                            AppConst.LOGIN_PREF_MAX_CONNECTIONS,
                            maxConn,
                        )?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(
                            AppConst.LOGIN_PREF_SERVER_TIME_ZONE,
                            timezone,
                        )?.apply()
                    loginPreferencesSharedPref?.edit()
                        ?.putString(
                            AppConst.LOGIN_PREF_IS_TRIAL,
                            "N/A",
                        )?.apply()

                    if (settingsPreferencesSharedPref?.getString(
                            AppConst.LOGIN_PREF_ALLOWED_FORMAT,
                            "",
                        ) == ""
                    ) {
                        settingsPreferencesSharedPref?.edit()?.putString(
                            AppConst.LOGIN_PREF_ALLOWED_FORMAT,
                            "ts",
                        )?.apply()
                    }

                    var timeFormatValue = ""
                    if (settingsPreferencesSharedPref != null) {
                        timeFormatValue = settingsPreferencesSharedPref.getString(
                            AppConst.LOGIN_PREF_TIME_FORMAT,
                            AppConst.defaultTimeFormat,
                        ).toString()
                    }
                    if (timeFormatValue == "") {
                        settingsPreferencesSharedPref?.edit()?.putString(
                            AppConst.LOGIN_PREF_TIME_FORMAT,
                            AppConst.defaultTimeFormat,
                        )?.apply()
                    }
                    AppConst.homeFragmentPosterList.clear()
                    AppConst.needToCheckAdultBlockStatus = true
                    Common.setCurrentAPPType(AppConst.TYPE_ONESTREAM_API, context)

                    proceedToDashboard()
                } else {
                    dismissProgressLoader()
                    Common.showToast(
                        context,
                        context.resources.getString(R.string.your_account_is_invalid_or_has_expired),
                    )
                }
            } else {
                onFinish()
                Toast.makeText(
                    context,
                    context.getString(R.string.invalid_playlist_credentials),
                    Toast.LENGTH_SHORT,
                )
                    .show()
            }
        } else {
            onFinish()
            onFailed(context.getString(R.string.invalid_server_response))
        }
    }

    /**
     * Picks the hardcoded list in HARDCODED builds, otherwise the last urls value, and hands it to
     * storeServerUrls.
     */
    private fun loginFailed() {
        val handleDNS = if (AppConst.HARDCODED) AppConst.HARDCODED_URL else urls
        storeServerUrls(handleDNS)
    }

    // Try the first server URL and keep the rest as fallbacks
    private fun storeServerUrls(handleDNSWithoutHardcoded: String?) {
        // Splits on commas and drops trailing empty parts, so "one,two," gives ["one","two"]. A
        // null or empty input keeps the previous serverList.
        if (handleDNSWithoutHardcoded != null && handleDNSWithoutHardcoded.isNotEmpty()) {
            serverList =
                ArrayList(handleDNSWithoutHardcoded.split(",".toRegex()).dropLastWhile { it.isEmpty() })
        }

        // An empty list ends with please_check_portal. Otherwise the first address is trimmed,
        // written to LOGIN_PREF_SERVER_URL_MAG and removed, and the rest go to the presenter as
        // fallbacks for the multi-DNS callbacks. Types other than API and 1-Stream start no login
        // here.
        if (serverList.size == 0) {
            onFinish()
            onFailed(context.resources.getString(R.string.please_check_portal))
        } else {
            try {
                loginPreferencesSharedPref?.edit()
                    ?.putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, serverList[0].trim())
                    ?.apply()
                serverList.removeAt(0)

                if (Common.getCurrentAPPType(context) == AppConst.TYPE_API) {
                    loginPresenter?.validateLoginMultiDns(
                        currentUsername,
                        currentPassword,
                        serverList,
                    )
                } else if (Common.getCurrentAPPType(context) == AppConst.TYPE_ONESTREAM_API) {
                    loginPresenter?.validateAndGetAuthTokenOneStream(
                        currentUsername,
                        currentPassword,
                        serverList,
                    )
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Fills the list with the eleven strings "0" to "10" in order, so index n holds the text of n.
     */
    private fun arrangePlaylistImagesArray() {
        val count = 0
        playlistImagesList.clear()
        playlistImagesList.add(count.toString())
        playlistImagesList.add((count + 1).toString())
        playlistImagesList.add((count + 2).toString())
        playlistImagesList.add((count + 3).toString())
        playlistImagesList.add((count + 4).toString())
        playlistImagesList.add((count + 5).toString())
        playlistImagesList.add((count + 6).toString())
        playlistImagesList.add((count + 7).toString())
        playlistImagesList.add((count + 8).toString())
        playlistImagesList.add((count + 9).toString())
        playlistImagesList.add((count + 10).toString())
    }

    /**
     * Accepts the server list only when sc equals an MD5 of the panel username, the returned salt,
     * Common.getRandomNumber and the current month as yyyy-MM, joined with "*". On a match the
     * list, comma-joined when it has more than one entry, is stored as the auth URL, in
     * LOGIN_PREF_SERVER_URL_MAG and in urls, and then a server is chosen. A null or empty list, or
     * any exception, shows status_suspend and closes the loader.
     */
    override fun onDNSReceivedSuccessfully(getAppDNS: GetAppDNSCallback?) {
        try {
            if (getAppDNS != null && !getAppDNS.dns.isNullOrEmpty()) {
                val isValidMD5 = getAppDNS.sc ?: ""
                val month = SimpleDateFormat("yyyy-MM").format(Date())
                val md5Panel = AppConst.SBP_PANEL_API_USERNAME
                val md5SBPAPIKey = AppConst.FIREBASE_SALT_RETURNED
                val md5Random = Common.getRandomNumber()

                val panelGenerateMD5 = Common.md5(md5Panel + "*" + md5SBPAPIKey + "*" + md5Random + "*" + month)
                if (panelGenerateMD5 == isValidMD5) {
                    val dnsList = getAppDNS.dns
                    var decodedDNS = ""
                    decodedDNS = if (dnsList != null && dnsList.size > 1) {
                        dnsList.joinToString(",")
                    } else {
                        dnsList?.get(0) ?: ""
                    }
                    RavSharedPrefrences.set_authurl(context, decodedDNS)
                    loginPreferencesSharedPref?.edit()
                        ?.putString(
                            AppConst.LOGIN_PREF_SERVER_URL_MAG,
                            RavSharedPrefrences.get_authurl(context),
                        )
                        ?.apply()
                    urls = decodedDNS
                    checkDNSAvailableInClientArea()
                }
            } else {
                Common.showToast(context, context.getString(R.string.status_suspend))
                dismissProgressLoader()
            }
        } catch (e: Exception) {
            Common.showToast(context, context.getString(R.string.status_suspend))
            dismissProgressLoader()
        }
    }

    /**
     * Closes the loader and shows the message, or could_not_connect when the message is null.
     */
    override fun onDNSReceivedFailed(message: String?) {
        try {
            dismissProgressLoader()
            Common.showToast(context, message ?: context.getString(R.string.could_not_connect))
        } catch (_: Exception) {
        }
    }

    // Log in with the client area DNS that matches the current server URL, otherwise try all of them
    private fun checkDNSAvailableInClientArea() {
        // Lowercases urls in place and splits it on commas. The first entry contained in
        // currentServerURL is saved as LOGIN_PREF_SERVER_URL_MAG, and a login starts for the saved
        // app type. With urls "one,two" and a server URL containing "two", "two" is used. If no
        // entry matches, storeServerUrls tries every entry in order.
        var storedDNSFromClientAreaList = ArrayList<String>()
        if (urls != "" && urls.isNotEmpty()) {
            urls = urls.lowercase(Locale.getDefault())
            storedDNSFromClientAreaList =
                ArrayList(urls.split(",".toRegex()).dropLastWhile { it.isEmpty() })
        }
        if (storedDNSFromClientAreaList.isNotEmpty()) {
            for (singleDNS in storedDNSFromClientAreaList) {
                if (currentServerURL.contains(singleDNS)) {
                    loginPreferencesSharedPref?.edit()
                        ?.putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, singleDNS)?.apply()
                    if (Common.getCurrentAPPType(context) == AppConst.TYPE_API) {
                        loginPresenter?.validateLogin(currentUsername, currentPassword)
                    } else if (Common.getCurrentAPPType(context) == AppConst.TYPE_ONESTREAM_API) {
                        loginPresenter?.validateAndGetAuthTokenOneStream(
                            currentUsername,
                            currentPassword,
                        )
                    } else if (Common.getCurrentAPPType(context) == AppConst.TYPE_CODES) {
                        loginPresenter?.validateLogin(currentUsername, currentPassword)
                    }
                    return
                }
            }
        }
        storeServerUrls(urls)
    }

    /**
     * Asks the DNS presenter for the server list; the answer arrives in onDNSReceivedSuccessfully
     * or onDNSReceivedFailed.
     */
    fun sequrityApi() {
        getAppDNSPresenter?.checkAndValidateDNSFromPanel()
    }

    /**
     * activity!! requires a non-null activity. The dialog is kept in customDialogDeleteUser so
     * deletePlaylist can close it. It cannot be cancelled by back or by an outside touch, and its
     * dismiss listener hides the shadow.
     */
    private fun showDeleteUserDialog(
        activity: Activity?,
        name: String?,
        username: String?,
        password: String?,
        magportal: String?,
        position: Int,
    ) {
        customDialogDeleteUser = CustomDialogDeleteUser(
            activity!!,
            name,
            username,
            password,
            magportal,
            position,
        )
        customDialogDeleteUser?.setCancelable(false)
        customDialogDeleteUser?.setCanceledOnTouchOutside(false)
        customDialogDeleteUser?.show()
        try {
            (context as MultiUserActivity).showShadowBehindDialog()
        } catch (_: java.lang.Exception) {
        }
        customDialogDeleteUser?.setOnDismissListener {
            try {
                (context as MultiUserActivity).hideShadowBehindDialog()
            } catch (_: java.lang.Exception) {
            }
        }
    }

    /**
     * Colours tvYes white on focus and black otherwise when the constructor's view has tag "1",
     * and tvNo likewise for tag "2". The tag is read from that stored view, not from the view
     * passed to onFocusChange.
     */
    inner class PopupFocusChangeListener(
        val view: View,
        val tvYes: TextView,
        val tvNo: TextView,
    ) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                if (view.tag == "1") {
                    tvYes.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null,
                        ),
                    )
                } else if (view.tag == "2") {
                    tvNo.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null,
                        ),
                    )
                }
            } else {
                if (view.tag == "1") {
                    tvYes.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.black,
                            null,
                        ),
                    )
                } else if (view.tag == "2") {
                    tvNo.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.black,
                            null,
                        ),
                    )
                }
            }
        }
    }

    /**
     * Anchors a popup menu to the tile. Delete opens the confirmation for this row's values, and
     * the login item performs a click on the tile, running the same path as a tap. The listener
     * returns false for every item.
     */
    @SuppressLint("RestrictedApi")
    private fun popmenu(
        holder: ViewHolder,
        position: Int,
        playlistName: String?,
        longPressedView: View,
        username: String?,
        password: String?,
        serverURL: String?,
    ) {
        val currentPlaylist = settingsData[position]
        val popup = PopupMenu(context, holder.clContainer!!)
        popup.menuInflater.inflate(R.menu.menu_card_multiuser, popup.menu)
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.delete_user -> {
                    showDeleteUserDialog(
                        context as MultiUserActivity,
                        playlistName,
                        username,
                        password,
                        serverURL,
                        position,
                    )
                }

                R.id.login_user -> {
                    holder.clContainer?.performClick()
                }
            }
            false
        }
        popup.show()
    }

    /**
     * A non-empty token is saved through Common and passed to validateLoginOneStream, whose answer
     * arrives in validateLoginOneStreamAPI. An empty or null token only closes the loader.
     */
    override fun validateOneStreamAuthTokenSuccess(
        callback: LoginCallbackOneStreamAuthToken?,
    ) {
        try {
            val authToken = callback?.authTokenOneStream
            if (authToken != null && authToken.isNotEmpty()) {
                Common.setOneStreamToken(authToken, context)
                loginPresenter?.validateLoginOneStream(authToken)
            } else {
                dismissProgressLoader()
            }
        } catch (_: java.lang.Exception) {
        }
    }

    /**
     * Same failover as the API path, applied to the token request: the next address is written and
     * removed, and the token is requested again with the rest. An empty or null list reports the
     * message received here.
     */
    override fun validateOneStreamAuthTokenFailed(
        message: String?,
        dnsList: ArrayList<String>?,
    ) {
        try {
            if (dnsList != null && dnsList.size > 0) {
                // Login using the next DNS
                loginPreferencesSharedPref?.edit()
                    ?.putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, dnsList[0].trim())
                    ?.apply()
                dnsList.removeAt(0)
                loginPresenter?.validateAndGetAuthTokenOneStream(
                    currentUsername,
                    currentPassword,
                    dnsList,
                )
            } else {
                onFinish()
                onFailed(message)
            }
        } catch (_: java.lang.Exception) {
        }
    }

    /**
     * This overload has no list, so it starts again from the full server list through loginFailed.
     */
    override fun validateOneStreamAuthTokenFailed(message: String?) {
        loginFailed()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    /**
     * Grows a focused tile to 1.15 times its size and shrinks it back to 1.0 on focus loss, each
     * over 300 ms. On focus it also tints clMainContainer when useColorPickerEffect is set.
     */
    inner class OnFocusChangeAccountListener(
        var holder: ViewHolder,
        var position: Int,
    ) :
        View.OnFocusChangeListener {
        private fun performScaleXAnimation(scaleX: Float, view: View) {
            ObjectAnimator.ofFloat(view, "scaleX", scaleX)
                .apply {
                    duration = 300
                    start()
                }
        }

        private fun performScaleYAnimation(scaleY: Float, view: View) {
            ObjectAnimator.ofFloat(view, "scaleY", scaleY)
                .apply {
                    duration = 300
                    start()
                }
        }

        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            // Drops tints still pending on the shared handler, so only the latest focus change
            // recolours the background.
            handler.removeCallbacksAndMessages(null)
            if (hasFocus) {
                performScaleXAnimation(1.15f, v)
                performScaleYAnimation(1.15f, v)

                holder.ivProfileIcon?.setBackgroundResource(R.drawable.shape_multiuser_focused)
                var bitmap: Bitmap? = null
                // Only bitmap icons give a bitmap. Other drawable types fail the cast, which is
                // caught and leaves bitmap null, so the theme colour is used instead.
                try {
                    val drawable = holder.ivProfileIcon?.drawable as BitmapDrawable?
                    bitmap = drawable!!.bitmap
                } catch (_: java.lang.Exception) {
                }
                // Tint the main container with a colour taken from the focused playlist icon
                if (AppConst.useColorPickerEffect) {
                    if (bitmap != null) {
                        try {
                            // Palette works asynchronously. Its callback waits another 300 ms,
                            // then animates from the current ColorDrawable colour, or 0 for any
                            // other background, to the dominant colour. When there is no dominant
                            // swatch, it animates to the default passed in.
                            Palette.from(bitmap).generate { palette ->
                                handler.postDelayed({
                                    val background = clMainContainer.background
                                    val colorFrom =
                                        if (background is ColorDrawable) background.color else 0
                                    val colorTo = palette?.getDominantColor(1)
                                    ObjectAnimator.ofObject(
                                        clMainContainer,
                                        "backgroundColor",
                                        ArgbEvaluator(),
                                        colorFrom,
                                        colorTo,
                                    ).apply {
                                        duration = 300
                                        start()
                                    }
                                }, 300)
                            }
                        } catch (_: java.lang.Exception) {
                        }
                    } else {
                        // Without a bitmap, the container animates to the theme's
                        // md_ref_palette_primary50 colour instead.
                        handler.postDelayed({
                            val background = clMainContainer.background
                            val colorPrimary =
                                if (background is ColorDrawable) background.color else 0
                            val colorTempTo = Common.getColorAccordingToTheme(
                                context,
                                R.attr.md_ref_palette_primary50,
                            )
                            ObjectAnimator.ofObject(
                                clMainContainer,
                                "backgroundColor",
                                ArgbEvaluator(),
                                colorPrimary,
                                colorTempTo,
                            ).apply {
                                duration = 300
                                start()
                            }
                        }, 300)
                    }
                }
            } else {
                performScaleXAnimation(1.0f, v)
                performScaleYAnimation(1.0f, v)

                // Restores the unfocused circle for playlist rows and no background for the add
                // tile.
                when (getItemViewType(position)) {
                    VIEW_TYPE_PLAYLIST -> {
                        holder.ivProfileIcon?.setBackgroundResource(R.drawable.shape_multiuser_unfocused)
                    }

                    VIEW_TYPE_ADD_PLAYLIST -> {
                        holder.ivProfileIcon?.background = null
                    }
                }
            }
        }
    }

    /**
     * Advances a counter in PLAYLIST_ICON_PREFERENCES and maps it to an icon index string. The
     * first call seeds the counter with the number of saved users, or 0 when there are none; each
     * later call adds 1 and saves the result.
     */
    private fun getPlaylistIconForCurrentUser(): String {
        val tempAutoIncrementNumberSharedPref = context.getSharedPreferences(
            AppConst.PLAYLIST_ICON_PREFERENCES,
            Context.MODE_PRIVATE,
        )
        var selectPosition = 0
        val savedPosition: Int? =
            tempAutoIncrementNumberSharedPref?.getInt("playlist_icon_index", -1)
        var arrSelect = ArrayList<MultiUserDBModel>()
        // The as cast throws if the database handler is null.
        if (savedPosition == -1) {
            arrSelect = Common.multiUserDBHandler?.getAllUsers() as ArrayList<MultiUserDBModel>
            if (arrSelect.isNotEmpty()) {
                selectPosition = (arrSelect.size)
            }
            tempAutoIncrementNumberSharedPref.edit()?.putInt("playlist_icon_index", selectPosition)
                ?.apply()
        } else {
            selectPosition = (tempAutoIncrementNumberSharedPref?.getInt("playlist_icon_index", -1) ?: -1) + 1
            tempAutoIncrementNumberSharedPref?.edit()
                ?.putInt("playlist_icon_index", selectPosition)?.apply()
        }

        val defaultLogo = "1"
        // Below 100, a one-digit counter is used directly and a two-digit one by its last digit: 7
        // gives "7", 23 gives "3" and 40 gives "0". From 100 on, "1" is returned.
        val tempAutoIncrementNumberString = if (selectPosition < 100) {
            if (selectPosition.toString().length > 1) {
                val numberToConvert = selectPosition.toString().toCharArray()[1]
                playlistImagesList[numberToConvert.digitToInt()]
            } else {
                playlistImagesList[selectPosition]
            }
        } else {
            defaultLogo
        }

        return tempAutoIncrementNumberString
    }
}
