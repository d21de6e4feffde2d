package com.youdao.crackingenglish.di;

import com.youdao.crackingenglish.network.core.ApiServiceProvider;

import dagger.internal.Preconditions;

public final class DaggerDataComponent implements DataComponent {
  private DaggerDataComponent(Builder builder) {  }

  public static Builder builder() {
    return new Builder();
  }

  public static DataComponent create() {
    return new Builder().build();
  }

  @Override
  public void inject(ApiServiceProvider provider) {
  }

  public static final class Builder {
    private Builder() {}

    public DataComponent build() {
      return new DaggerDataComponent(this);
    }

    /**
     * @deprecated This method is a no-op apart from a null check. To construct
     *     instances, use {@link #build()}.
     */
    @Deprecated
    public Builder dataModule(DataModule dataModule) {
      // The module is only null-checked, never stored or used.
      Preconditions.checkNotNull(dataModule);
      return this;
    }
  }
}
