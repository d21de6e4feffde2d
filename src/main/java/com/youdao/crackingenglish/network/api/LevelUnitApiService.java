/*
 * Declares the Retrofit calls that read the level and unit catalogue: a single level, the units of
 * one level, all levels, and every level with its units at once. levelId is a primitive int, so it
 * is always sent. Each reply type passes isOk only when its single payload field is non-null, so
 * an empty list still passes.
 */
package com.youdao.crackingenglish.network.api;

import com.youdao.crackingenglish.model.unit.Level;
import com.youdao.crackingenglish.model.unit.LevelUnit;
import com.youdao.crackingenglish.model.unit.Unit;
import com.youdao.crackingenglish.network.core.Options;
import com.youdao.crackingenglish.network.response.BaseResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

@Options(baseUrl = "http://api.example/oral/")
public interface LevelUnitApiService {

    /**
     * 查询level信息
     * {@link Responses.GetLevel}
     */
    @GET("level?method=get")
    Observable<Responses.GetLevel> getLevel(@Query("levelId") int levelId);

    /**
     * 查询level下的unit列表
     * {@link Responses.ListUnit}
     */
    @GET("level?method=listUnit")
    Observable<Responses.ListUnit> listUnit(@Query("levelId") int levelId);

    /**
     * 查询level列表
     * {@link Responses.ListLevel}
     */
    @GET("level?method=listLevel")
    Observable<Responses.ListLevel> listLevel();

    /**
     * 查询所有level/unit信息
     * {@link Responses.ListLevelUnit}
     */
    @GET("level?method=listAll")
    Observable<Responses.ListLevelUnit> listLevelUnit();


    /**
     * Each reply class here matches one call above through that call's return type.
     */
    class Responses {

        public class GetLevel extends BaseResponse {

            public Level level;

            @Override
            public boolean isOk() {
                return level != null;
            }
        }
        public class ListLevel extends BaseResponse {

            public List<Level> levels;

            @Override
            public boolean isOk() {
                return levels != null;
            }
        }


        public class ListUnit extends BaseResponse {

            public List<Unit> units;

            @Override
            public boolean isOk() {
                return units != null;
            }
        }

        /**
         * Reply of listLevelUnit, which carries LevelUnit entries instead of the separate Level
         * and Unit lists the other calls return.
         */
        public class ListLevelUnit extends BaseResponse {

            public List<LevelUnit> levelUnits;

            @Override
            public boolean isOk() {
                return levelUnits != null;
            }
        }
    }
}
