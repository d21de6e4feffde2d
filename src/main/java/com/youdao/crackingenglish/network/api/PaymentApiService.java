/*
 * Declares the Retrofit calls for orders and product authorities: checking whether an order may be
 * created, creating, listing and cancelling orders, listing products, and creating or listing
 * authorities. Writes are form-encoded POSTs and reads are GETs. getProducts returns the body as a
 * plain String that callers must parse. cancelUnpayOrder and checkCreateOrder reply with
 * SuccessResponse, while the typed replies in Responses pass isOk only when their payload field is
 * non-null.
 */
package com.youdao.crackingenglish.network.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.youdao.crackingenglish.model.payment.Authority;
import com.youdao.crackingenglish.model.payment.Order;
import com.youdao.crackingenglish.network.core.Options;
import com.youdao.crackingenglish.network.response.BaseResponse;
import com.youdao.crackingenglish.network.response.SuccessResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * In createOrder, quantity is a primitive int and is always sent, while keyfrom is left out of the
 * form when null.
 */
@Options(baseUrl = "http://api.example/oral/")
public interface PaymentApiService {

    /**
     * 生成订单
     * {@link Responses.CreateOrder}
     */
    @FormUrlEncoded
    @POST("order?method=create")
    Observable<Responses.CreateOrder> createOrder(@Field("productId") @NonNull String productId, @Field("quantity") @NonNull int quantity, @Field("keyfrom") @Nullable String keyfrom);

    /**
     * 生成权限
     * {@link Responses.CreateAuthority}
     */
    @FormUrlEncoded
    @POST("userProduct?method=createAuthority")
    Observable<Responses.CreateAuthority> createAuthority(@Field("productType") @NonNull String productType);

    /**
     * 获取权限列表信息
     * {@link Responses.ListAuthorities}
     */
    @GET("userProduct?method=listAuthorities")
    Observable<Responses.ListAuthorities> listAuthorities();

    /**
     * 获取产品列表
     */
    @GET("product?method=listAll")
    Observable<String> getProducts();

    /**
     * 获取订单列表
     * {@link Responses.ListAllOrder}
     */
    @GET("order?method=listAll")
    Observable<Responses.ListAllOrder> listAllOrder();

    /**
     * 取消一个待付订单
     */
    @FormUrlEncoded
    @POST("order?method=cancel")
    Observable<SuccessResponse> cancelUnpayOrder(@Field("orderId") @NonNull String orderId);

    /**
     * 检查能否为该产品创建订单
     */
    @GET("order?method=checkCreateOrder")
    Observable<SuccessResponse> checkCreateOrder(@Query("productId") @NonNull String productId);


    class Responses {

        public class CreateOrder extends BaseResponse {

            public Order order;

            @Override
            public boolean isOk() {
                // An order reply without an order object fails the check.
                return order != null;
            }
        }

        public class ListAuthorities extends BaseResponse {

            public List<Authority> authorities;

            @Override
            public boolean isOk() {
                // An empty authorities list still passes; only a null field fails.
                return authorities != null;
            }
        }

        public class ListAllOrder extends BaseResponse {

            public List<Order> orders;

            @Override
            public boolean isOk() {
                return orders != null;
            }
        }

        public class CreateAuthority extends BaseResponse {

            public Authority authority;

            @Override
            public boolean isOk() {
                // Reply of createAuthority, ok only when the new authority object came back.
                return authority != null;
            }
        }
    }
}
