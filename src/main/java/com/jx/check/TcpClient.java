package com.jx.check;

/**
 * TCP 检票连接（HTTP 检票不使用）
 */
public class TcpClient {
}
