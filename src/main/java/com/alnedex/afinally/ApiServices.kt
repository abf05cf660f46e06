/*
 * Declares the backend's HTTP endpoints for Retrofit: sign-up by phone or Facebook, OTP, profile
 * details, location, gallery upload and deletion, matches, likes, chat partners, feedback, account
 * deletion and project images. Each method only builds a Call for a relative PHP path. Nothing is
 * sent until the caller runs execute or enqueue, and each Call runs once. Every response body is
 * converted into the Model class named in its Call type.
 */
package com.alnedex.afinally

import com.alnedex.afinally.Model.AboutDetail
import com.alnedex.afinally.Model.AddUserDetails
import com.alnedex.afinally.Model.AddUserFbDetails
import com.alnedex.afinally.Model.AddUserName
import com.alnedex.afinally.Model.ChatPartnersData
import com.alnedex.afinally.Model.DatingInterestData
import com.alnedex.afinally.Model.DeleteAccount
import com.alnedex.afinally.Model.DeleteMuliple
import com.alnedex.afinally.Model.DisLike
import com.alnedex.afinally.Model.FeedBack
import com.alnedex.afinally.Model.Like
import com.alnedex.afinally.Model.OtpFbDetails
import com.alnedex.afinally.Model.PartnerProfileData
import com.alnedex.afinally.Model.PartnersData
import com.alnedex.afinally.Model.PartnersMapData
import com.alnedex.afinally.Model.ProjectImagesData
import com.alnedex.afinally.Model.UpdateUserDetail
import com.alnedex.afinally.Model.UserGallery
import com.alnedex.afinally.Model.UserGalleryData
import com.alnedex.afinally.Model.UserLife
import com.alnedex.afinally.Model.UserLocationDetail
import com.alnedex.afinally.Model.UserOtp
import com.alnedex.afinally.Model.UserPersonalDetail
import com.alnedex.afinally.Model.UserProfileData

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ApiServices {

    @FormUrlEncoded
    @POST("AddUserDetails.php")
    fun getUserDetails(@Field("device_id") deviceId: String, @Field("fcm_id") fcm_id: String, @Field("mobile_number") mobile_number: String): Call<AddUserDetails>


    /**
     * Same device and FCM fields as getUserDetails, but the account is identified by email_id and
     * facebook_id instead of a mobile number.
     */
    @FormUrlEncoded
    @POST("AddUserFbDetails.php")
    fun getUserFbDetails(@Field("device_id") deviceId: String, @Field("fcm_id") fcm_id: String, @Field("email_id") email_id: String, @Field("facebook_id") facebook_id: String): Call<AddUserFbDetails>


    /**
     * Both values are Strings, so leading zeros in the code are kept as typed.
     */
    @FormUrlEncoded
    @POST("VerifyOtp.php")
    fun getOTP(@Field("user_id") userId: String, @Field("user_otp") userotp: String): Call<UserOtp>


    @FormUrlEncoded
    @POST("SendOtpFb.php")
    fun getFbOtp(@Field("user_id") userId: String, @Field("mobile_number") mobile_number: String): Call<OtpFbDetails>


    /**
     * Named RequestBody parts are sent under those names, while file carries the name and file
     * name set when it was built. It is non-null, so every call must supply a file part.
     */
    @Multipart
    @POST("AddUserName.php")
    fun getUserName(@Part("user_id") userId: RequestBody, @Part("user_name") user_name: RequestBody, @Part file: MultipartBody.Part, @Part("user_image_fburl") user_image_fburl: RequestBody): Call<AddUserName>


    @FormUrlEncoded
    @POST("AddUserLifeDetails.php")
    fun getUserLifeDetails(@Field("user_id") userId: String, @Field("birth_date") birthday: String, @Field("email_id") email_id: String, @Field("city_id") city_id: String, @Field("profession") profession: String, @Field("distance") distance: String, @Field("login_fb") login_fb: String): Call<UserLife>


    /**
     * marital_status and dating_interest are in the opposite order in getUpdateUserDetails. All
     * are Strings, so positional arguments in the wrong order still compile.
     */
    @FormUrlEncoded
    @POST("AddUserPersonalDetails.php")
    fun getUserPersonalDetails(@Field("user_id") userId: String, @Field("sex") sex: String, @Field("sexual_identity") sexual_identity: String, @Field("dating_interest") dating_interest: String, @Field("marital_status") marital_status: String): Call<UserPersonalDetail>


    /**
     * Doubles are sent in their toString form, so 12.5 becomes lat=12.5 and 0.0001 becomes
     * lat=1.0E-4.
     */
    @FormUrlEncoded
    @POST("AddUserLocation.php")
    fun getUserlocation(@Field("user_id") userId: String, @Field("lat") lat: Double, @Field("lon") lon: Double): Call<UserLocationDetail>


    @FormUrlEncoded
    @POST("get_userprofile_details.php")
    fun getUserprofileDetail(@Field("user_id") user_id: String): Call<UserProfileData>


    /**
     * Each list element is sent as its own part, and an empty list sends only user_id.
     * getMultipleUserGal posts the same parts to the same path and differs only in the response
     * type.
     */
    @Multipart
    @POST("AddMultipleUserGallery.php")
    fun getUserGal(@Part("user_id") userId: RequestBody, @Part file: List<MultipartBody.Part>): Call<UserGallery>


    @Multipart
    @POST("AddMultipleUserGallery.php")
    fun getMultipleUserGal(@Part("user_id") userId: RequestBody, @Part file: List<MultipartBody.Part>): Call<UserGalleryData>


    /**
     * getCurrentUserGallery sends the same single field to another path, and both parse into
     * UserGalleryData.
     */
    @FormUrlEncoded
    @POST("get_user_gallery.php")
    fun getPartnerGallery(@Field("user_id") userId: String): Call<UserGalleryData>


    @FormUrlEncoded
    @POST("UpdateAboutMe.php")
    fun getabout(@Field("user_id") user_id: String, @Field("about_me") about_me: String): Call<AboutDetail>


    /**
     * Sends all seven fields on every call, so a caller cannot update just one.
     */
    @FormUrlEncoded
    @POST("UpdateUserDetails.php")
    fun getUpdateUserDetails(@Field("user_id") userId: String, @Field("sex") sex: String, @Field("sexual_identity") sexual_identity: String, @Field("marital_status") marital_status: String, @Field("dating_interest") dating_interest: String, @Field("profession") profession: String, @Field("match_km") match_km: String): Call<UpdateUserDetail>


    /**
     * The only GET, and it takes no parameters.
     */
    @GET("get_dating_interest.php")
    fun getDatingInerest(): Call<DatingInterestData>


    @FormUrlEncoded
    @POST("get_current_user_gallery.php")
    fun getCurrentUserGallery(@Field("user_id") userId: String): Call<UserGalleryData>


    /**
     * Every image id travels in the one images_id String, and the caller sets how several are
     * joined.
     */
    @FormUrlEncoded
    @POST("DeleteUserImages.php")
    fun deleteUserImages(@Field("user_id") userId: String, @Field("images_id") images_id: String): Call<DeleteMuliple>


    @FormUrlEncoded
    @POST("get_dating_matches.php")
    fun getDatingMatch(@Field("user_id") userId: String, @Field("user_lat") user_lat: Double, @Field("user_lon") user_lon: Double): Call<PartnersData>


    /**
     * Same fields as getDatingMatch, but a different path and PartnersMapData as the response.
     */
    @FormUrlEncoded
    @POST("get_dating_matches_nearby.php")
    fun getDatingMatchNearBy(@Field("user_id") userId: String, @Field("user_lat") user_lat: Double, @Field("user_lon") user_lon: Double): Call<PartnersMapData>


    @FormUrlEncoded
    @POST("get_chat_partners.php")
    fun getChat(@Field("user_id") userId: String): Call<ChatPartnersData>


    /**
     * Keyed by partner_id alone, so the caller's own id is not sent.
     */
    @FormUrlEncoded
    @POST("get_partner_details.php")
    fun getPartnerDetail(@Field("partner_id") partner_id: String): Call<PartnerProfileData>


    @FormUrlEncoded
    @POST("DeleteUserAccount.php")
    fun getDeleteAccount(@Field("user_id") user_id: String): Call<DeleteAccount>


    /**
     * Both ids are Strings, so swapped arguments still compile; getDislike has the same shape.
     */
    @FormUrlEncoded
    @POST("AddUserLike.php")
    fun getlike(@Field("user_id") user_id: String, @Field("partner_id") partner_id: String): Call<Like>


    @FormUrlEncoded
    @POST("AddUserDisLike.php")
    fun getDislike(@Field("user_id") user_id: String, @Field("partner_id") partner_id: String): Call<DisLike>


    @FormUrlEncoded
    @POST("AddUserFeedback.php")
    fun getFeedback(@Field("user_id") user_id: String, @Field("feedback") feedback: String): Call<FeedBack>


    @FormUrlEncoded
    @POST("get_project_images.php")
    fun getProjectImages(@Field("project_id") projectId: String): Call<ProjectImagesData>


}
