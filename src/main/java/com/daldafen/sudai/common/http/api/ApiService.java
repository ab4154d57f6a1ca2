/*
 * Declares the server endpoints as Retrofit calls, grouped by module. Each method returns a Call
 * whose body is a BaseResp wrapping the typed data. A caller builds the service for one module
 * with request headers, then passes the Base64 body from HeaderReq.encryptConent. LoginManager,
 * for example, calls login under "oauth" and getRealName and getAuthState under "basci" through
 * execute(), so those requests block the calling thread.
 */
package com.daldafen.sudai.common.http.api;

import com.daldafen.sudai.common.http.model.AuthStateResp;
import com.daldafen.sudai.common.http.model.BankInfoResp;
import com.daldafen.sudai.common.http.model.BankListResp;
import com.daldafen.sudai.common.http.model.CardInfoResp;
import com.daldafen.sudai.common.http.model.ContactResp;
import com.daldafen.sudai.common.http.model.ContractResp;
import com.daldafen.sudai.common.http.model.GetCodeResp;
import com.daldafen.sudai.common.http.model.JobItemResp;
import com.daldafen.sudai.common.http.model.LoanApplyResp;
import com.daldafen.sudai.common.http.model.LoanDetailResp;
import com.daldafen.sudai.common.http.model.LoanItemResp;
import com.daldafen.sudai.common.http.model.LoanProjectResp;
import com.daldafen.sudai.common.http.model.LoanQuotaResp;
import com.daldafen.sudai.common.http.model.LoginResp;
import com.daldafen.sudai.common.http.model.MobileAuthResp;
import com.daldafen.sudai.common.http.model.PayPlanResp;
import com.daldafen.sudai.common.http.model.PayType;
import com.daldafen.sudai.common.http.model.PushResq;
import com.daldafen.sudai.common.http.model.QuestionResp;
import com.daldafen.sudai.common.http.model.RePayResp;
import com.daldafen.sudai.common.http.model.SelfInfoResp;
import com.daldafen.sudai.common.http.model.UserInfoResp;
import com.daldafen.sudai.common.http.model.UserRealAuthResp;
import com.daldafen.sudai.common.http.model.base.BaseResp;
import com.daldafen.sudai.common.http.model.base.ListResp;
import com.google.gson.JsonElement;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 服务端接口 (base url http://host/v1/<module>/, module "oauth" or "basci").
 * Every call is a POST: the body is the encrypted String of HeaderReq.encryptConent(..).
 */
public interface ApiService {

    // ---- oauth ----

    @POST("getcode/")
    Call<BaseResp<GetCodeResp>> getCode(@Body String body);

    /**
     * The token arrives in LoginResp. LoginManager saves it only when code is 1 and data is
     * non-null.
     */
    @POST("login/")
    Call<BaseResp<LoginResp>> login(@Body String body);

    /**
     * Here and in the other Object-typed calls, the caller reads only code and msg, not a typed
     * payload.
     */
    @POST("logout/")
    Call<BaseResp<Object>> logout(@Body String body);

    // ---- basci: user and auth ----

    @POST("realname/")
    Call<BaseResp<UserRealAuthResp>> getRealName(@Body String body);

    @POST("realnamesubmit/")
    Call<BaseResp<UserRealAuthResp>> submitRealName(@Body String body);

    /**
     * LoginManager calls this right after getRealName with the same headers and caches the result
     * in AuthStateStore.
     */
    @POST("authstate/")
    Call<BaseResp<AuthStateResp>> getAuthState(@Body String body);

    /**
     * This declares no body parameter, so the request carries only the headers given when the
     * service is built. The same holds for getBankInfo, getBankList, getJobItems, getPushList,
     * getUserInfo and getLoanQuota.
     */
    @POST("selfinfo/")
    Call<BaseResp<SelfInfoResp>> getSelfInfo();

    @POST("selfinfosubmit/")
    Call<BaseResp<Object>> submitSelfInfo(@Body String body);

    /**
     * The payload is a raw Gson JsonElement inside MobileAuthResp, so the caller must inspect its
     * shape itself.
     */
    @POST("mobileauth/")
    Call<BaseResp<MobileAuthResp<JsonElement>>> mobileAuth(@Body String body);

    @POST("identityinfo/")
    Call<BaseResp<CardInfoResp>> getIdentityInfo(@Body String body);

    @POST("identitysubmit/")
    Call<BaseResp<Object>> submitIdentityAuth(@Body String body);

    @POST("bankinfo/")
    Call<BaseResp<BankInfoResp>> getBankInfo();

    /**
     * The data is a bare JSON array of banks, not the paged ListResp form.
     */
    @POST("banklist/")
    Call<BaseResp<List<BankListResp>>> getBankList();

    @POST("banksubmit/")
    Call<BaseResp<Object>> submitBankInfo(@Body String body);

    @POST("bankconfirm/")
    Call<BaseResp<Object>> confirmBank(@Body String body);

    @POST("profession/")
    Call<BaseResp<List<JobItemResp>>> getJobItems();

    @POST("contact/")
    Call<BaseResp<ContactResp>> getContact(@Body String body);

    @POST("question/")
    Call<BaseResp<QuestionResp>> fetchQuestions(@Body String body);

    @POST("feedback/")
    Call<BaseResp<Object>> submitFeedback(@Body String body);

    @POST("pushlist/")
    Call<BaseResp<PushResq>> getPushList();

    @POST("userinfo/")
    Call<BaseResp<UserInfoResp>> getUserInfo();

    @POST("contacts/")
    Call<BaseResp<Object>> uploadContacts(@Body String body);

    // ---- basci: loans ----

    @POST("quota/")
    Call<BaseResp<LoanQuotaResp>> getLoanQuota();

    @POST("project/")
    Call<BaseResp<List<LoanProjectResp>>> getLoanProjects(@Body String body);

    @POST("loanapply/")
    Call<BaseResp<LoanApplyResp>> applyLoan(@Body String body);

    @POST("loancontinue/")
    Call<BaseResp<LoanApplyResp>> continueLoan(@Body String body);

    /**
     * This call is paged: ListResp gives the total pageCount plus one page of items.
     */
    @POST("loanlist/")
    Call<BaseResp<ListResp<LoanItemResp>>> getLoanList(@Body String body);

    @POST("loandetail/")
    Call<BaseResp<LoanDetailResp>> getLoanDetail(@Body String body);

    @POST("loancancel/")
    Call<BaseResp<Object>> cancelLoan(@Body String body);

    @POST("contract/")
    Call<BaseResp<ContractResp>> getContract(@Body String body);

    @POST("sign/")
    Call<BaseResp<Object>> sign(@Body String body);

    @POST("loansubmit/")
    Call<BaseResp<Object>> submit(@Body String body);

    @POST("repayinfo/")
    Call<BaseResp<RePayResp>> getRepayInfo(@Body String body);

    /**
     * Returns the repayment methods; PayType documents pay_number values 1 to 3.
     */
    @POST("paytype/")
    Call<BaseResp<List<PayType>>> fetchPayTypes(@Body String body);

    @POST("repay/")
    Call<BaseResp<PayPlanResp>> submitRepayPlan(@Body String body);
}
