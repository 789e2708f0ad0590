/*
 * Screen that creates a new expert or edits an existing one, then sends name, gender, rating,
 * description and at most one photo as a multipart request. The intent picks the mode: with
 * "edit_view" true, the passed ExpertInfo fills the form and the edit call is used; otherwise the
 * add call is used and success opens the detail screen for the returned id. A picked photo goes
 * from onActivityResult into selectedImageList, then through getFileToUpload (which may shrink it
 * to a PNG copy) into the upload parts. isProfilePicSelected decides whether tapping the photo
 * opens the picker or the remove dialog.
 */
package com.talvibex.activity.admin.expert

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import com.talvibex.R
import com.talvibex.common.Constant
import com.talvibex.common.ToastShow
import com.talvibex.common.toEditable
import com.talvibex.core.BaseActivity
import com.talvibex.model.ExpertInfo
import com.talvibex.model.ExpertResponse
import com.talvibex.rest.ApiClient
import com.talvibex.rest.ApiService
import com.talvibex.rest.MultiPartUtil
import com.talvibex.utils.NetworkUtil
import com.talvibex.utils.PathUtil
import com.nguyenhoanglam.imagepicker.model.Image
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker
import com.squareup.picasso.Picasso

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.android.synthetic.main.activity_expert_add.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddExpertActivity : BaseActivity() {

    /**
     * Folder under the external storage root where shrunk PNG copies are written.
     */
    private val IMAGE_DIRECTORY = "TalviBex"

    /**
     * Picker result. It is passed back to the picker so the last choice shows as selected, and the
     * remove dialog clears it. Its size sets how many file parts are sent, so an empty list sends
     * no image.
     */
    private var selectedImageList = ArrayList<Image>()
    /**
     * Request code that ties the picker result back to onActivityResult.
     */
    private val PICK_IMAGE_ID_PROFILE = 2
    /**
     * Set only in edit mode, and read in saveExpertDetails only when editProfile is true, so add
     * mode never reads it.
     */
    private lateinit var editExpertInfo: ExpertInfo

    /**
     * True while a picked or existing photo is shown. Tapping the photo then offers removal
     * instead of the picker.
     */
    private var isProfilePicSelected = false
    private var editProfile = false
    /**
     * Sent to the server only in edit mode, as the string "true" or "false".
     */
    private var isProfilePicRemove = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expert_add)

        setToolBar()
        init()
    }

    private fun setToolBar() {
        val title = intent.getStringExtra("page_title")
        tvTitle.text = title
        tvSave.visibility = View.VISIBLE

        ivBack.setOnClickListener { onBackPressed() }
        tvSave.setOnClickListener {
            validateExpert()
        }
    }

    private fun init() {
        ivExpertProfileEdit.setOnClickListener {
            if (isProfilePicSelected)
                removeImageDialog()
            else
                selectImages()
        }

        // Edit mode expects an "editExpertInfo" extra holding an ExpertInfo.
        editProfile = intent.getBooleanExtra("edit_view", false)
        if (editProfile) {
            editExpertInfo = intent.getParcelableExtra<Parcelable>("editExpertInfo") as ExpertInfo
            setEditData(editExpertInfo)
        }
    }

    /**
     * Checks run in order, and the first failing check shows its toast and sends nothing. The
     * rating must be an integer from 1 to 5: "3" passes, while "0" or "6" shows the rating toast.
     * The emptiness test runs first, so toInt never sees "".
     */
    private fun validateExpert() {
        val name = etName.text.toString()
        val rating = etRating.text.toString()
        val description = etDescription.text.toString()

        if (name.isEmpty())
            ToastShow.Short(applicationContext, Constant.EXPERT_NAME_EMPTY)
        else if (rating.isEmpty() || rating.toInt() !in 1..5)
            ToastShow.Short(applicationContext, Constant.EXPERT_RATING_EMPTY)
        else if (description.isEmpty())
            ToastShow.Short(applicationContext, Constant.EXPERT_DESCRIPTION_EMPTY)
        else {
            val paramsMap = HashMap<String, RequestBody>()

            paramsMap["token"] = MultiPartUtil.createPartFromString(getToken())

            paramsMap["name"] = MultiPartUtil.createPartFromString(name)

            /*-------Gender---------*/
            val gender = if (rbMale.isChecked) "male" else "female"
            Log.d(TAG, "validateExpert: gender >> $gender")
            paramsMap["gender"] = MultiPartUtil.createPartFromString(gender)

            paramsMap["rating"] = MultiPartUtil.createPartFromString(rating)

            paramsMap["description"] = MultiPartUtil.createPartFromString(description)

            // Built from selectedImageList, so with no photo chosen this is an empty array.
            val imagesParts = prepareFilePartArray()
            saveExpertDetails(paramsMap, imagesParts)
        }
    }

    private fun saveExpertDetails(params: HashMap<String, RequestBody>, imagesParts: Array<MultipartBody.Part?>) {
        // Offline means no request is made and the screen stays as it is.
        if (NetworkUtil.isOnlineValidation(applicationContext)) {

            // Show Progress Bar
            showProgressBar()

            val apiService = ApiClient.getClient().create(ApiService::class.java)

            val callAPI: Call<ExpertResponse>
            if (editProfile) {
                // Edit mode adds the expert id and the removal flag to the same map that the
                // shared fields use.
                params["id"] = MultiPartUtil.createPartFromString(editExpertInfo.id.toString())

                params["isProfilePicRemove"] = MultiPartUtil.createPartFromString(isProfilePicRemove.toString())

                callAPI = apiService.editExperts(imagesParts, params)
            } else {
                callAPI = apiService.addExperts(imagesParts, params)
            }
            callAPI.enqueue(object : Callback<ExpertResponse> {
                override fun onFailure(call: Call<ExpertResponse>, t: Throwable) {
                    Log.d(TAG, "Response = $t")
                    // The progress bar is hidden in both callbacks, because it was shown before
                    // the call.
                    hideProgressBar()
                }

                override fun onResponse(call: Call<ExpertResponse>, response: Response<ExpertResponse>) {

                    // Hide Progress Bar
                    hideProgressBar()

                    val addExpertResp = response.body()
                    // Retrofit leaves the body null for unsuccessful HTTP responses, which leads
                    // to the generic failure toast.
                    if (addExpertResp != null) {
                        ToastShow.Short(applicationContext, addExpertResp.message)

                        // If the server reports failure, its message has already been toasted and
                        // the screen stays open for another try.
                        if (addExpertResp.success!!) {
                            Constant.expertDataUpdated = true
                            if (editProfile) {
                                // An edit returns RESULT_OK to the caller. An add instead opens
                                // the detail screen for the id the server returned. Both paths
                                // close this screen.
                                setResult(Activity.RESULT_OK)
                            } else {
                                val intent = Intent(baseActivity, ExpertDetailActivity::class.java)
                                intent.putExtra("page_title", resources.getString(R.string.title_expert_profile))
                                val expertId: Int = addExpertResp.data.id
                                intent.putExtra("expertId", expertId)
                                startActivity(intent)
                            }
                            finish()
                        }
                    } else {
                        ToastShow.Short(applicationContext, "Response Failure")
                    }
                }
            })
        }
    }

    private fun selectImages() {
        // Multiple mode is on but capped at one image, so the list holds zero or one entry.
        ImagePicker.with(this)
                .setFolderMode(true)
                .setFolderTitle("Album")
                .setRootDirectoryName(Environment.DIRECTORY_DCIM)
                .setDirectoryName("Image Picker")
                .setMultipleMode(true)
                .setShowNumberIndicator(true)
                .setMaxSize(1)
                .setLimitMessage("You can select 1 image only")
                .setSelectedImages(selectedImageList)
                .setRequestCode(PICK_IMAGE_ID_PROFILE)
                .start()
    }

    @SuppressLint("LongLogTag")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the first image is used. If its path can't be resolved, the list is still replaced,
        // but the preview and the flag stay unchanged.
        if (ImagePicker.shouldHandleResult(requestCode, resultCode, data, PICK_IMAGE_ID_PROFILE)) {
            selectedImageList = ImagePicker.getImages(data)

            val path = PathUtil.getPath(applicationContext, selectedImageList[0].uri)
            if (!TextUtils.isEmpty(path)) {
                isProfilePicSelected = true
                val imgFile = File(path)
                Picasso.with(applicationContext).load(imgFile)
                        .placeholder(R.drawable.ic_profile_avatar).error(R.drawable.ic_placeholder)
                        .fit().into(ivExpertProfile)
            }
        }
    }

    private fun prepareFilePartArray(): Array<MultipartBody.Part?> {
        val listSize = selectedImageList.size
        val filePart = arrayOfNulls<MultipartBody.Part>(listSize)

        for (i in 0 until listSize) {
            val uri = selectedImageList[i].uri
            Log.d(TAG, "prepareFilePartArray: survey image " + i + " path >> " + uri)
            val file = PathUtil.getFile(this, uri)
            val uploadFile = getFileToUpload(file)
            // A File compares by path, so equality means nothing was compressed. The content
            // resolver then gives the original type; a compressed copy is always PNG.
            val requestFile = RequestBody.create(MediaType.parse(if (uploadFile == file) contentResolver.getType(uri) else "image/png"), uploadFile!!)

            // A compressed copy is sent under its own PNG name and type.
            filePart[i] = MultipartBody.Part.createFormData("image", uploadFile.name, requestFile)
        }
        return filePart
    }

    @SuppressLint("LongLogTag")
    private fun getFileToUpload(sourceFile: File): File? {
        var newFile: File? = null
        val fileSize = sourceFile.length()
        // Integer division truncates, so compression starts only at 2 MiB. For example, 1.9 MiB
        // gives 1 and is sent as is, while 2.5 MiB gives 2 and is compressed.
        val fileSizeMegaBytes = fileSize / 1048576
        Log.d(TAG, "getFileToUpload: fileSize MB >> $fileSizeMegaBytes")

        if (fileSizeMegaBytes > 1) {
            newFile = compressFile(sourceFile)
            if (newFile != null) {
                Log.d(TAG, "getFileToUpload: compressFile >> " + newFile.name)
            } else {
                Log.d(TAG, "getFileToUpload: compress file null so send original file")
                newFile = sourceFile
            }
        } else {
            Log.d(TAG, "getFileToUpload: file already less than 1MB so don't compress file")
            newFile = sourceFile
        }

        return newFile
    }

    @SuppressLint("LongLogTag")
    private fun compressFile(selectedFile: File): File? {
        Log.d(TAG, "start compressFile name:  " + selectedFile.name)
        var options: BitmapFactory.Options
        var bitmap: Bitmap? = null

        options = BitmapFactory.Options()
        // The first pass reads only the image dimensions, without allocating pixels.
        options.inJustDecodeBounds = true

        try {
            var fis = FileInputStream(selectedFile)
            BitmapFactory.decodeStream(fis, null, options)
            fis.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        var scale = 1
        // Picks the smallest power of two that brings the longest side to 1024 or less. For a
        // longest side of 3000: 1024/3000 ≈ 0.341, log base 0.5 ≈ 1.55, ceil gives 2, so the scale
        // is 4 and the image decodes at 750. For 1500 the scale is 2.
        if (options.outHeight > 1024 || options.outWidth > 1024) {
            scale = Math.pow(2.0,
                    Math.ceil(Math.log(1024.0 / Math.max(options.outHeight, options.outWidth).toDouble()) / Math.log(
                            0.5)).toInt().toDouble()).toInt()
        }

        // Fresh options, so the second decode returns real pixels, subsampled by scale.
        options = BitmapFactory.Options()
        options.inSampleSize = scale

        try {
            var fis = FileInputStream(selectedFile)
            bitmap = BitmapFactory.decodeStream(fis, null, options)
            fis.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // A file that can't be decoded has no compressed copy; getFileToUpload sends it as picked.
        if (bitmap == null) return null

        Log.d(TAG, "compressFile Width :" + bitmap.width + " Height :" + bitmap.height)

        // Save the bitmap to a file in the image directory.
        var newFile: File? = null
        // The file name comes from the current time in milliseconds. PNG is lossless and ignores
        // the quality value, so the shrink comes only from subsampling. If writing fails, newFile
        // stays null and the original file is uploaded.
        val dir = File(Environment.getExternalStorageDirectory().toString() + "/" + IMAGE_DIRECTORY)
        if (!dir.exists()) {
            val dirCreated = dir.mkdirs()
            Log.d(TAG, "compressFile: dirCreated >> $dirCreated")
        }
        try {
            val outFile = File(dir, System.currentTimeMillis().toString() + ".png")
            var fos = FileOutputStream(outFile)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
            Log.d(TAG, "compressFile path: " + outFile.absolutePath)
            newFile = outFile
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return newFile
    }

    /**
     * Fills the form from an existing expert. A non-empty image string is loaded into the preview
     * and marks a photo as present, so a tap offers removal. Any gender other than "male" checks
     * the female button.
     */
    private fun setEditData(editExpertInfo: ExpertInfo?) {
        editExpertInfo?.let {
            isProfilePicSelected = it.image.isNotEmpty()
            if (isProfilePicSelected)
                Picasso.with(baseActivity).load(it.image)
                        .fit().placeholder(R.drawable.ic_profile_avatar).into(ivExpertProfile)
            etName.text = it.name.toEditable()
            if (it.gender == "male")
                rbMale.isChecked = true
            else
                rbFemale.isChecked = true
            etDescription.text = it.description.toEditable()
            etRating.text = it.rating.toEditable()
        } ?: ToastShow.Short(baseActivity, "pass error")
    }

    /**
     * Full-width, centred dialog without a title, with two actions: pick a new photo or remove the
     * current one.
     */
    private fun removeImageDialog() {
        val dialog = Dialog(baseActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_remove_image)
        dialog.setCancelable(true)

        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp

        dialog.findViewById<ImageView>(R.id.ivSelectImage).setOnClickListener {
            dialog.dismiss()
            selectImages()
        }

        // Clearing the list means no image part is sent. In edit mode the removal flag also tells
        // the server to drop the stored photo.
        dialog.findViewById<ImageView>(R.id.ivRemoveImage).setOnClickListener {
            if (editProfile)
                isProfilePicRemove = true
            isProfilePicSelected = false
            selectedImageList.clear()
            ivExpertProfile.setImageResource(R.drawable.ic_profile_avatar)
            dialog.dismiss()

        }
        dialog.show()
    }

}
