/*
 * Lets a user create or edit a service for an expert (category, name, duration, cost and up to
 * four images) and sends it as a multipart request. init chooses add or edit mode; edit mode fills
 * the fields and loads the service's existing image names into onlineImageList. showImageList
 * backs the adapter: addRemainingItems rebuilds it from server images plus newly picked ones,
 * padded with placeholders (id -1) up to four entries. On save, validateService builds the text
 * parts, prepareFilePartArray turns the picked images into files, and saveService posts the add or
 * edit call, finishing with RESULT_OK when the server reports success.
 */
package com.talvibex.activity.admin.service

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager

import com.talvibex.R
import com.talvibex.activity.adapter.ImageAdapter
import com.talvibex.common.ToastShow
import com.talvibex.common.toEditable
import com.talvibex.core.BaseActivity
import com.talvibex.model.AddServiceResponse
import com.talvibex.model.ImageString
import com.talvibex.model.ServiceInfo
import com.talvibex.rest.ApiClient
import com.talvibex.rest.ApiService
import com.talvibex.rest.MultiPartUtil
import com.talvibex.utils.NetworkUtil
import com.talvibex.utils.PathUtil
import com.nguyenhoanglam.imagepicker.model.Image
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.android.synthetic.main.activity_service_add.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddServiceActivity : BaseActivity() {

    /**
     * Subfolder of external storage where compressFile writes its PNG copies.
     */
    private val IMAGE_DIRECTORY = "TalviBex"
    /**
     * Passed to the picker and checked in onActivityResult, so only the picker's result is handled
     * here.
     */
    private val PICK_IMAGE_ID_SERVICE: Int = 3
    /**
     * Counts server images still attached in edit mode. It rises once per image in
     * setOnlineImageAdapter and falls on each removal, and it is subtracted from the picker's
     * limit: with 3 server images, only 1 more can be picked.
     */
    private var selectedImagesCount: Int = 0
    /**
     * Replaced wholesale by each picker result and passed back as the preselection, so reopening
     * the picker keeps earlier picks; only these images are uploaded.
     */
    private var selectedImageList = ArrayList<Image>()
    /**
     * The adapter's list, in this order: server images, then picked images, then placeholders.
     */
    private var showImageList = ArrayList<Image>()
    /**
     * File names (the text after the last "/") of removed server images, sent as imagesRemove[] on
     * edit.
     */
    private var removeImageList = ArrayList<String>()
    /**
     * Server images wrapped as Image entries with id -2, which the remove handler uses to tell
     * them from picked images.
     */
    private var onlineImageList = ArrayList<Image>()
    /**
     * -1 means unset; validateService rejects a -1 expertId or categoryId.
     */
    private var expertId: Int = -1
    private var categoryId: Int = -1
    private var serviceId: Int = -1
    private var editView: Boolean = false
    private lateinit var serviceList: Array<String>
    private var imageAdapter: ImageAdapter? = null
    private val MAX_IMAGE_SELECTION_COUNT = 4
    /**
     * Assigned only in edit mode.
     */
    private lateinit var serviceInfo: ServiceInfo

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setToolBar and init touch the synthetic views, so they must run after setContentView.
        setContentView(R.layout.activity_service_add)
        setToolBar()
        init()
    }

    private fun setToolBar() {
        tvTitle.text = resources.getString(R.string.title_service)
        tvSave.visibility = View.VISIBLE
        ivBack.setOnClickListener { onBackPressed() }
        tvSave.setOnClickListener { validateService() }
    }

    private fun init() {
        // A missing extra leaves -1, which makes every save fail with "Invalid data".
        expertId = intent.getIntExtra("expertId", -1)
        editView = intent.getBooleanExtra("edit_view", false)
        serviceList = resources.getStringArray(R.array.service_category)
        etServiceCategoryOption.setOnClickListener { selectCategoryDialog() }

        rcvSelectedImage.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
        rcvSelectedImage.setHasFixedSize(true)

        if (editView) {
            // Edit mode requires the editServiceInfo extra; the !! throws if it is absent.
            serviceInfo = intent.getParcelableExtra("editServiceInfo")!!
            setEditData(serviceInfo)
        } else {
            // Fills showImageList with four placeholders before any adapter exists; setAddData
            // then creates the adapter on that same list.
            addRemainingItems(showImageList, false)
            setAddData()
        }
    }

    /**
     * Lists the service_category strings and stores the choice as its index plus one, so the first
     * entry becomes category 1.
     */
    private fun selectCategoryDialog() {
        val categoryAdapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item)
        if (serviceList.isNotEmpty()) {
            for (i in serviceList.indices) {
                categoryAdapter.add(serviceList[i])
            }
            val alertDialog = AlertDialog.Builder(this)
            alertDialog.setTitle("Select Service")
            alertDialog.setAdapter(categoryAdapter) { dialog, index ->
                dialog.dismiss()
                // Picking the third entry (index 2) sets categoryId to 3.
                categoryId = index + 1
                etServiceCategoryOption.setText(serviceList[index])
            }.show()
        }
    }

    //Validation
    private fun validateService() {
        val name = etServiceType.text.toString()

        var duration = 0
        // Duration counts only when both fields hold text; otherwise it stays 0 and fails the
        // duration check. For example, 1 h 30 min gives 90.
        if (etServiceDurationHrs.text.toString() != "" && etServiceDurationMin.text.toString() != "") {
            val hours = etServiceDurationHrs.text.toString().toInt()
            val minutes = etServiceDurationMin.text.toString().toInt()
            // Minutes above 59 stop the save with a toast; hours have no upper bound.
            if (minutes > 59) {
                ToastShow.Short(this, "Minutes can be grater than 59")
                return
            }
            duration = (hours * 60) + minutes
        }

        val cost = etServiceCost.text.toString()
        val categoryName = etServiceCategoryOption.text.toString()
        var errorMessage = ""
        // The checks run in this order, and only the first failing one's message is shown.
        if (expertId == -1) {
            errorMessage = "Invalid data"
        } else if (categoryId == -1) {
            errorMessage = "Select service category"
        } else if (name.isEmpty()) {
            errorMessage = "Enter service type"
        } else if (duration == 0) {
            errorMessage = "Enter service duration"
        } else if (cost.isEmpty()) {
            errorMessage = "Enter service cost"
        }
        Log.d(TAG, "validateService name : $name  duration : $duration cost : $cost categoryName : $categoryName")

        if (errorMessage.isEmpty()) {
            val params = HashMap<String, RequestBody>()
            params["token"] = MultiPartUtil.createPartFromString(token)
            params["name"] = MultiPartUtil.createPartFromString(name)
            params["expert_id"] = MultiPartUtil.createPartFromString(expertId.toString())
            params["category_id"] = MultiPartUtil.createPartFromString(categoryId.toString())
            params["duration"] = MultiPartUtil.createPartFromString(duration.toString())
            params["cost"] = MultiPartUtil.createPartFromString(cost)
            if (editView) {
                // serviceId is set only in setEditData, so the id part is sent only in edit mode.
                params["id"] = MultiPartUtil.createPartFromString(serviceId.toString())
            }
            // Only newly picked images are uploaded; server images are not sent again.
            val imagesParts = prepareFilePartArray()
            saveService(params, imagesParts)
        } else {
            ToastShow.Short(baseActivity, errorMessage)
        }
    }

    private fun saveService(params: HashMap<String, RequestBody>, imagesParts: Array<MultipartBody.Part?>) {
        // When the network check fails, nothing is sent and no progress bar appears.
        if (NetworkUtil.isOnlineValidation(applicationContext)) {
            showProgressBar()
            val service = ApiClient.getClient().create(ApiService::class.java)
            val call = when (editView) {
                true -> {
                    // An edit also sends the names of removed server images.
                    service.editService(imagesParts, params, prepareRemoveFilePartArray())
                }
                false -> {
                    service.addService(imagesParts, params)
                }
            }
            call.enqueue(object : Callback<AddServiceResponse> {
                override fun onResponse(
                    call: Call<AddServiceResponse>,
                    response: Response<AddServiceResponse>
                ) {
                    hideProgressBar()
                    // A null body (a non-2xx reply or an unreadable one) leaves the form open.
                    val addServiceResponse: AddServiceResponse = response.body()
                        ?: return ToastShow.Short(baseActivity, "Response Failure")
                    // The server's message is shown either way, but the activity closes only when
                    // success is true.
                    ToastShow.Short(baseActivity, addServiceResponse.message)
                    if (addServiceResponse.success) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }

                // A transport failure only logs and hides the progress bar; the form stays open
                // with no toast.
                override fun onFailure(call: Call<AddServiceResponse>, t: Throwable) {
                    Log.d(TAG, "Response = $t")
                    hideProgressBar()
                }
            })
        }
    }

    private fun selectImages() {
        Log.d(
            TAG,
            "selectImages: showImageList " + showImageList.size + " selectedImageList " + selectedImageList.size
        )

        // The limit is four minus the remaining server images, and the current picks are
        // preselected.
        ImagePicker.with(this)
            .setFolderMode(true)
            .setFolderTitle("Album")
            .setRootDirectoryName(Environment.DIRECTORY_DCIM)
            .setDirectoryName("Image Picker")
            .setMultipleMode(true)
            .setShowNumberIndicator(true)
            .setMaxSize(MAX_IMAGE_SELECTION_COUNT - selectedImagesCount)
            .setLimitMessage("You can select up to $MAX_IMAGE_SELECTION_COUNT images")
            .setSelectedImages(selectedImageList)
            .setRequestCode(PICK_IMAGE_ID_SERVICE)
            .start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (ImagePicker.shouldHandleResult(requestCode, resultCode, data, PICK_IMAGE_ID_SERVICE)) {
            selectedImageList =
                ImagePicker.getImages(data)
            // Rebuilds the display from the server images plus the new picks. For example, 2
            // server images and 1 pick make 3 entries and 1 placeholder.
            addRemainingItems(selectedImageList, true)
            // The picker is opened only from the adapter's listener, so imageAdapter is already
            // set here.
            imageAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Each server image name becomes both the URI and the path of an Image with id -2.
     */
    private fun setOnlineImageAdapter(serviceInfo: ServiceInfo) {
        onlineImageList = ArrayList()
        if (serviceInfo.images != null) {
            for (imageString: ImageString in serviceInfo.images!!) {
                ++selectedImagesCount
                val uri = Uri.parse(imageString.name)
                val image = Image(-2, "", uri, imageString.name, 0, "")
                onlineImageList.add(image)
            }
        }
        // Passes false so the server list, which is already the argument, is not added twice.
        addRemainingItems(onlineImageList, false)
        setAdapter()
    }

    private fun setAdapter() {
        // The adapter holds the showImageList reference. addRemainingItems clears and refills that
        // same list rather than replacing it, so notifyDataSetChanged is enough to refresh the
        // view.
        imageAdapter = ImageAdapter(applicationContext, showImageList, true)
        rcvSelectedImage.adapter = imageAdapter

        imageAdapter!!.setOnItemClickEventListener(object : ImageAdapter.OnItemClickEventListener {
            override fun onItemClickEventListener(
                position: Int,
                action: Int,
                image: Image
            ) {
                // The ADD_ITEM action opens the picker; REMOVE_ITEM removes the tapped entry.
                if (action == ImageAdapter.OnItemClickEventListener.ADD_ITEM) {
                    //Select image
                    selectImages()
                } else if (action == ImageAdapter.OnItemClickEventListener.REMOVE_ITEM) {
                    //Remove image
                    if (image.id != -2L) {//Selected image
                        // A picked image is dropped from the upload list only if an entry with the
                        // same id is there.
                        if (selectedImageList.any { it.id == image.id }) {
                            ToastShow.Short(baseActivity, "Same ids")
                            selectedImageList.remove(image)
                        }
                    } else {//Old image
                        // Frees a picker slot and records the file name so the server deletes it
                        // on edit.
                        selectedImagesCount--
                        removeImageList.add(image.path.substringAfterLast("/"))
                        onlineImageList.remove(image)
                    }
                    // Removing the entry and then appending a placeholder keeps the list length
                    // unchanged, so all four slots stay shown.
                    showImageList.removeAt(position)
                    addTempImage()
                    notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * Clears and refills showImageList. Pass true to put the server images before the given list;
     * the result is padded with placeholders up to four.
     */
    private fun addRemainingItems(list :List<Image>, isSelectedFile: Boolean) {
        showImageList.clear()
        if (isSelectedFile && onlineImageList.isNotEmpty()) {
            showImageList.addAll(onlineImageList)
        }

        showImageList.addAll(list)
        Log.d(
            TAG,
            "addRemainingItems: showImageList " + showImageList.size + " selectedImageList " + list.size
        )
        // For example, 1 real entry leads to 3 placeholders being added; 4 or more leads to none.
        var size = showImageList.size
        if (size < MAX_IMAGE_SELECTION_COUNT) {
            val remainingSize = MAX_IMAGE_SELECTION_COUNT - size
            for (i in 0 until remainingSize) {
                Log.d(TAG, "addRemainingItems: dummy entry $i")
                addTempImage()
            }
        }
        notifyDataSetChanged()
    }

    /**
     * A placeholder has id -1 and an empty URI, which sets it apart from picked images and from
     * server images (id -2).
     */
    private fun addTempImage() {
        showImageList.add(
            Image(
                -1,
                "",
                Uri.parse(""),
                "",
                0,
                ""
            )
        )
    }

    private fun notifyDataSetChanged() {
        // Skips the refresh while no adapter exists yet, as happens during init in add mode.
        if (imageAdapter != null) {
            imageAdapter!!.notifyDataSetChanged()
        }
    }

    //For add view
    private fun setAddData() {
        setAdapter()
    }

    //For edit view
    private fun setEditData(serviceInfo: ServiceInfo?) {
        if (serviceInfo != null) {
            serviceId = serviceInfo.id
            // categoryId comes from the string id; toInt throws if it is not numeric.
            categoryId = serviceInfo.categoryId.toInt()
            // Ids other than 1 to 3 leave the category text blank, while categoryId keeps the
            // parsed value.
            val categoryName = when (serviceInfo.categoryId) {
                "1" -> resources.getString(R.string.service_hair)
                "2" -> resources.getString(R.string.service_nails)
                "3" -> resources.getString(R.string.service_makeup)
                else -> ""
            }
            etServiceCategoryOption.text = categoryName.toEditable()
            etServiceType.text = serviceInfo.name.toEditable()
            // Parsed through Double so a decimal string such as "90.0" yields 90, shown as 1 h 30
            // min; zero or less leaves both fields blank.
            val duration = serviceInfo.duration.toDouble().toInt()
            if (duration > 0) {
                val hours = duration / 60
                val mins = duration % 60
                etServiceDurationHrs.text = hours.toString().toEditable()
                etServiceDurationMin.text =  mins.toString().toEditable()
            }
            etServiceCost.text = serviceInfo.cost.toEditable()

            setOnlineImageAdapter(serviceInfo)
        }
    }

    /**
     * Builds one images[] part per picked image, in the order they were picked, after resolving
     * each URI to a file through PathUtil.
     */
    private fun prepareFilePartArray(): Array<MultipartBody.Part?> {
        var parts: Array<MultipartBody.Part?> = arrayOfNulls(selectedImageList.size)
        for (i in selectedImageList.indices) {
            val uri = selectedImageList[i].uri
            Log.d(TAG, "prepareFilePartArray: survey image $i path >> $uri")
            val file = PathUtil.getFile(this, uri)
            val uploadFile = getFileToUpload(file)

            // The part's media type comes from the content resolver for the picked URI, or is PNG
            // for a compressed copy.
            val mediaType = if (uploadFile == file) contentResolver.getType(uri) else "image/png"
            val requestFile = RequestBody.create(MediaType.parse(mediaType), uploadFile)

            parts[i] =
                MultipartBody.Part.createFormData(
                    "images[]",
                    uploadFile.name, requestFile
                )
        }
        return parts
    }

    /**
     * Each removed file name is sent as a plain text part under imagesRemove[].
     */
    private fun prepareRemoveFilePartArray(): Array<MultipartBody.Part?> {
        var parts: Array<MultipartBody.Part?> = arrayOfNulls(removeImageList.size)
        for (i in removeImageList.indices) {
            val imageName = removeImageList[i]
            Log.d(TAG, "prepareFilePartArray: survey image $i path >> $imageName")
            parts[i] =
                MultipartBody.Part.createFormData(
                    "imagesRemove[]", imageName
                )
        }
        return parts
    }

    private fun getFileToUpload(sourceFile: File): File {
        var file = sourceFile
        // Integer division rounds down to whole megabytes, so compression starts only at 2 MB; a
        // 1.9 MB file counts as 1 and is sent as is.
        val fileSize = file.length() / (1024 * 1024)
        Log.d(TAG, "getFileToUpload: fileSize MB >> $fileSize")
        if (fileSize > 1) {
            val compressedFile = compressFile(file)
            // When compression gives no file, the original file is uploaded.
            if (compressedFile != null) {
                Log.d(TAG, "getFileToUpload: compressFile >> " + compressedFile.name)
                file = compressedFile
            } else {
                Log.d(TAG, "getFileToUpload: compress file null so send original file")
            }
        } else {
            Log.d(TAG, "getFileToUpload: file already less than 1MB so don't compress file")
        }
        return file
    }

    /**
     * Decodes the file twice, first for its size only and then downsampled by a power of two, and
     * writes the result as a PNG. Returns null when decoding fails.
     */
    private fun compressFile(selectedFile: File): File? {
        Log.d(TAG, "start compressFile name: " + selectedFile.name)

        var file: File? = null
        var bmp: Bitmap? = null
        val options = BitmapFactory.Options()
        // Reads only the width and height, without loading any pixels.
        options.inJustDecodeBounds = true
        try {
            var fis = FileInputStream(selectedFile)
            BitmapFactory.decodeStream(fis, null, options)
            fis.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        val actualHeight = options.outHeight
        val actualWidth = options.outWidth

        // max Height and width values of the compressed image is taken as 1024x1024
        val maxHeight = 1024
        val maxWidth = 1024
        var scale = 1
        // Computes scale as 2 to the power ceil(log2(longer side / 1024)). For a 3000 px side,
        // log2(2.93) ≈ 1.55 rounds up to 2, giving scale 4 and about 750 px.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            scale = Math.pow(
                2.0,
                Math.ceil(Math.log(maxWidth.toDouble() / actualHeight.coerceAtLeast(actualWidth).toDouble()) / Math.log(0.5))
            ).toInt()
        }
        val options1 = BitmapFactory.Options()
        // inSampleSize makes the decoder keep every scale-th pixel in each direction.
        options1.inSampleSize = scale
        try {
            val fis = FileInputStream(selectedFile)
            bmp = BitmapFactory.decodeStream(fis, null, options1)
            fis.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // A file that can't be decoded has no compressed copy; getFileToUpload sends it as picked.
        if (bmp == null) return null

        Log.d(TAG, "compressFile Width :" + bmp.width + " Height :" + bmp.height)

        // The folder is created on first use if it does not exist.
        val folder = File(Environment.getExternalStorageDirectory().toString() + "/" + IMAGE_DIRECTORY)
        if (!folder.exists()) {
            val dirCreated = folder.mkdirs()
            Log.d(TAG, "compressFile: dirCreated >> $dirCreated")
        }

        try {
            // The name comes from the current time in milliseconds, so each compression writes a
            // new file.
            val newFile = File(folder, "${System.currentTimeMillis()}.png")
            val fos = FileOutputStream(newFile)
            // PNG is lossless, so the 100 quality value has no effect; the size shrinks only
            // through the sampling above.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
            Log.d(TAG, "compressFile path: " + newFile.absolutePath)
            file = newFile
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return file
    }
}
