package app.service.player;

import app.player.service.model.Song;
import app.service.Releasable;
import app.service.bus.BusListener;

/**
 * Playback commands are sent to a remote player; results arrive through the dispatcher returned by
 * getDispatcher.
 */
public interface PlayerBusService extends BusListener, Releasable {

    /**
     * 播放器总线名称
     */
    String PLAYER_BUS_NAME = "player_bus";

    /**
     * 请求当前的播放进度，结果通过 {@link PlayerEventDispatcher#dispatchTime(long, long)} 分发
     *
     * @param immediately 作为 "immediately" 参数发送
     */
    void requestProgress(boolean immediately) throws Exception;

    void stop() throws Exception;

    void play() throws Exception;

    void pause() throws Exception;

    /**
     * Returns the same dispatcher every call, so listeners survive reconnects.
     */
    public PlayerEventDispatcher getDispatcher();

    /**
     * 定位播放的位置
     *
     * @param position 播放的位置
     */
    void seek(long position) throws Exception;

    /**
     * 请求当前的播放进度
     *
     * @throws Exception
     */
    void requestProgressLazy() throws Exception;

    /**
     * set a song
     */
    void setSong(Song song) throws Exception;
}
