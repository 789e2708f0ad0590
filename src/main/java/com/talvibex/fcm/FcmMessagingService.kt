/*
 * Turns incoming Firebase data messages into booking notifications and reports refreshed push
 * tokens to the app server. The data payload is copied field by field into a BookItemInfo. That
 * object travels as an Intent extra to BookingDetailActivity when the notification is tapped. A
 * new token is posted through ApiService.updateToken together with the stored access token, and
 * the result is shown as a toast. Both paths read the access token from SessionManager under the
 * key access_token.
 */
package com.talvibex.fcm

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.app.NotificationCompat

import com.talvibex.R
import com.talvibex.activity.admin.booking.BookingDetailActivity
import com.talvibex.common.Constant
import com.talvibex.common.SessionManager
import com.talvibex.common.ToastShow
import com.talvibex.model.BaseResponse
import com.talvibex.model.BookItemInfo
import com.talvibex.rest.ApiClient
import com.talvibex.rest.ApiService
import com.talvibex.utils.NetworkUtil
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FcmMessagingService : FirebaseMessagingService() {
    val TAG = FcmMessagingService::class.java.name

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.from + " messageId >> " + remoteMessage.messageId + " ")

        // The access token is read here only to log whether one exists; showing the notification
        // does not depend on it.
        val session = SessionManager(applicationContext)
        val accessToken = session.getKey("access_token", "")
        Log.d(TAG, "onMessageReceived: token present = ${!accessToken.isNullOrEmpty()}")

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: ${remoteMessage.data}")
            // Only a data payload leads to a notification; a message carrying just a notification
            // payload is logged and nothing more.
            pendingNotification(remoteMessage)
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d(TAG, "Message Notification Body: ${it.body}")
        }
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")
        sendRegistrationToServer(token)
    }

    // Builds a booking from the data payload and shows a notification that opens its details.
    private fun pendingNotification(remoteMessage: RemoteMessage){
        val data = remoteMessage.data

        // Each field is copied from the data map as is, so a key missing from the payload leaves
        // that field null, e.g. a message without expertName gives a booking whose expertName is
        // null.
        val bookInfo = BookItemInfo()
            .also {
                it.name = data["name"]
                it.mobile = data["mobile"]
                it.gender = data["gender"]
                it.location = data["location"]
                it.requirements = data["requirements"]
                it.serviceName = data["serviceName"]
                it.cost = data["cost"]
                it.expertName = data["expertName"]
                it.expertId = data["expert_id"]
                it.serviceId = data["service_id"]
                it.categoryId = data["category_id"]
                it.startTime = data["start_time"]
                it.endTime = data["end_time"]
                it.duration = data["duration"]
                it.status = data["status"]
                it.isReschedule = data["IsReschedule"]
                it.updatedAt = data["updated_at"]
                it.createdAt = data["created_at"]
                // Unlike the other fields, id is required: a payload without an id key, or with a
                // non-numeric value, throws here before any notification is built.
                it.id = data["id"]!!.toInt()
            }

        // The customer's name becomes the title and the service name the body text; either may be
        // null if the payload lacks it.
        val messageTitle = bookInfo.name

        val messageBody = bookInfo.serviceName

        val intent = Intent(this, BookingDetailActivity::class.java).also {
            it.putExtra("bookInfo", bookInfo)
            // FLAG_ACTIVITY_CLEAR_TOP reuses an already open BookingDetailActivity by clearing the
            // activities stacked above it instead of starting another copy on top.
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once. FLAG_UPDATE_CURRENT puts this
        // booking's extras into a PendingIntent that an earlier, untapped notice still holds.
        val pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)

        val notificationBuilder = NotificationCompat.Builder(this)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setSmallIcon(R.drawable.ic_menu_send)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)

        val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Because the ID is fixed at 0, each new booking notification replaces the one already
        // shown instead of adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())

    }

    /**
     * Sends the new FCM token to the app server when the user is logged in and online.
     *
     * @param fcmToken The new token.
     */
    private fun sendRegistrationToServer(fcmToken: String) {
        val session = SessionManager(applicationContext)
        val accessToken = session.getKey("access_token", "")
        // With no stored access token, or no network, this method sends the new push token
        // nowhere.
        if (accessToken.isNotEmpty()) {
            if (NetworkUtil.isOnlineValidation(applicationContext)) {
                val apiService = ApiClient.getClient().create(ApiService::class.java)
                val hashMap = HashMap<String, String>()
                // token carries the session's access token, while push_token carries the FCM token
                // being registered.
                hashMap["token"] = accessToken
                hashMap["push_token"] = fcmToken
                hashMap["device_type"] = "Android"
                // categoryId is sent only once the shared Constant value has been set; an empty
                // value leaves the key out of the request.
                if (Constant.categoryId.isNotEmpty()) {
                    hashMap["categoryId"] = Constant.categoryId
                }
                val call: Call<BaseResponse?> = apiService.updateToken(hashMap)
                call.enqueue(object : Callback<BaseResponse?> {
                    override fun onFailure(call: Call<BaseResponse?>, t: Throwable) {
                        // A network failure is only logged, so the user sees no toast in this
                        // case.
                        Log.d(TAG, "Response = $t")
                    }

                    override fun onResponse(
                        call: Call<BaseResponse?>,
                        response: Response<BaseResponse?>
                    ) {
                        val res = response.body()
                        // Retrofit returns a null body for unsuccessful HTTP responses as well as
                        // for empty ones, so both show the generic failure toast; otherwise the
                        // server's message is shown.
                        when (res) {
                            null -> {
                                ToastShow.Short(applicationContext, "Response Failure")
                            }
                            else -> {
                                ToastShow.Short(applicationContext, " " + res.message)
                            }
                        }
                    }
                })
            }
        }
    }
}
